/*
 * Binds the views of MyUserEditActivity's layout to its fields and wires six clickable views to
 * its handler methods, in the form ButterKnife's ViewBinder interface expects. bind creates a
 * BindingUnbinder, whose constructor does every lookup right away against the given source through
 * the Finder, using required lookups for each field. The unbinder keeps the target and the
 * clickable views so unbind can null the target's fields, detach every click listener and refuse a
 * second call.
 */
package com.alretec.reader.activity.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.popup.viewdialog.YearsViewDialog;

/**
 * ButterKnife calls bind with the activity as target; the returned unbinder owns all the bindings.
 */
public class MyUserEditActivity$$ViewBinder<T extends MyUserEditActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new BindingUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target and each view that got a click listener; these references exist so unbind
     * can undo the work.
     */
    protected static class BindingUnbinder<T extends MyUserEditActivity> implements Unbinder {
        protected T target;

        private View editNicknameView;
        private View editGenderView;
        private View photoView;
        private View changePhotoView;
        private View birthdayView;

        private View bioView;

        protected BindingUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // Each step finds a view by id in source and either casts it to the field's type, or
            // casts it and also attaches a click listener that calls the named handler. The
            // description strings name the field and method and are passed to the Finder to
            // describe the binding.
            target.mAccount = finder.findRequiredViewAsType(source, R.id.myuser_user_account_recoder, "field 'mAccount'", TextView.class);
            View view = finder.findRequiredView(source, R.id.myuser_edit_nickname, "field 'mEditNickname' and method 'goModifyName'");
            target.mEditNickname = (LinearLayout) finder.castView(view, R.id.myuser_edit_nickname, "field 'mEditNickname'");
            editNicknameView = view;
            // DebouncingOnClickListener lets one click through and ignores further clicks until
            // the current one has been handled, so a quick double tap starts the handler once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goModifyName();
                }
            });
            target.mNickname = finder.findRequiredViewAsType(source, R.id.myuser_user_nickname_textview, "field 'mNickname'", TextView.class);
            view = finder.findRequiredView(source, R.id.myuser_edit_tag_sex, "field 'mEditGender' and method 'goModifySex'");
            target.mEditGender = (LinearLayout) finder.castView(view, R.id.myuser_edit_tag_sex, "field 'mEditGender'");
            editGenderView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goModifySex();
                }
            });
            target.mGender = finder.findRequiredViewAsType(source, R.id.myuser_user_sex_textview, "field 'mGender'", TextView.class);
            target.mUserIndicate = finder.findRequiredViewAsType(source, R.id.myuser_user_indicate, "field 'mUserIndicate'", TextView.class);
            // The photo image and the change-photo row both call goChangePhoto, so each has its
            // own listener and saved view.
            view = finder.findRequiredView(source, R.id.myuser_img_user_photo, "field 'mIVUserPhoto' and method 'goChangePhoto'");
            target.mIVUserPhoto = (Base2345ImageView) finder.castView(view, R.id.myuser_img_user_photo, "field 'mIVUserPhoto'");
            photoView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goChangePhoto();
                }
            });
            view = finder.findRequiredView(source, R.id.new_user_photo_imageView, "field 'mLLChangePhoto' and method 'goChangePhoto'");
            target.mLLChangePhoto = (LinearLayout) finder.castView(view, R.id.new_user_photo_imageView, "field 'mLLChangePhoto'");
            changePhotoView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goChangePhoto();
                }
            });
            view = finder.findRequiredView(source, R.id.user_birthday_layout, "field 'mLLBirthdayLayout' and method 'setBirthday'");
            target.mLLBirthdayLayout = (LinearLayout) finder.castView(view, R.id.user_birthday_layout, "field 'mLLBirthdayLayout'");
            birthdayView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.setBirthday();
                }
            });
            target.mTVBirthday = finder.findRequiredViewAsType(source, R.id.user_birthday_content_tv, "field 'mTVBirthday'", TextView.class);
            view = finder.findRequiredView(source, R.id.user_bio_layout, "field 'mLLBioLayout' and method 'goBioActivity'");
            target.mLLBioLayout = (LinearLayout) finder.castView(view, R.id.user_bio_layout, "field 'mLLBioLayout'");
            bioView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goBioActivity();
                }
            });
            target.mTVBio = finder.findRequiredViewAsType(source, R.id.user_bio_content_tv, "field 'mTVBio'", TextView.class);
            // The birthday dialog is bound as a field only, with no click handler.
            target.mYDYears = finder.findRequiredViewAsType(source, R.id.user_birthday_setting_dialog, "field 'mYDYears'", YearsViewDialog.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Calling unbind a second time throws, because target is nulled at the end of the
            // first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Nulling the fields stops the activity from holding its views after unbind.
            target.mAccount = null;
            target.mEditNickname = null;
            target.mNickname = null;
            target.mEditGender = null;
            target.mGender = null;
            target.mUserIndicate = null;
            target.mIVUserPhoto = null;
            target.mLLChangePhoto = null;
            target.mLLBirthdayLayout = null;
            target.mTVBirthday = null;
            target.mLLBioLayout = null;
            target.mTVBio = null;
            target.mYDYears = null;

            // The anonymous listeners hold the target, so they are removed from each saved view
            // before that view reference is dropped.
            editNicknameView.setOnClickListener(null);
            editNicknameView = null;
            editGenderView.setOnClickListener(null);
            editGenderView = null;
            photoView.setOnClickListener(null);
            photoView = null;
            changePhotoView.setOnClickListener(null);
            changePhotoView = null;
            birthdayView.setOnClickListener(null);
            birthdayView = null;
            bioView.setOnClickListener(null);
            bioView = null;

            // Marks the bindings as cleared for the check at the top.
            this.target = null;
        }
    }
}
