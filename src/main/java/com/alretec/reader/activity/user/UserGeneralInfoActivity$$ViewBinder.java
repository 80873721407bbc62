/*
 * Connects the activity's layout to its fields and click handlers. bind returns a ViewBinding
 * whose constructor finds each required view in source through the Finder, casts it into the
 * target's fields and arrays, and attaches debounced click listeners that call the target's
 * handler methods. The binding keeps its own reference to every view that has a listener, so
 * unbind can detach those listeners later. unbind nulls the target's view fields, clears the
 * listeners and drops the target, so a second call throws.
 */
package com.alretec.reader.activity.user;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.TitleBarView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holds no state of its own; each bind call creates a fresh ViewBinding, so the same activity can
 * be bound again after an earlier Unbinder has been released.
 */
public class UserGeneralInfoActivity$$ViewBinder<T extends UserGeneralInfoActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewBinding<>(target, finder, source);
    }

    /**
     * Keeps the target and the views that have listeners between bind and unbind; a null target
     * marks a binding that has already been released.
     */
    protected static class ViewBinding<T extends UserGeneralInfoActivity> implements Unbinder {
        /**
         * bookView0 to bookView3 hold the four book cover views in layout order (mIVBookCover1 to
         * mIVBookCover4). They are kept only so unbind can remove their click listeners.
         */
        private View bookView0;
        private View bookView1;
        private View bookView2;
        private View bookView3;
        /**
         * Like the book views, each of these fields holds the one view that carries a given click
         * listener, so that listener can be removed in unbind.
         */
        private View editInfoView;
        private View exitView;
        private View headPhotoView;
        private View lookRankingView;
        private View moreCommentView;
        private View readPreferenceView;
        /**
         * Set first in the constructor and cleared last in unbind; unbind checks it to detect a
         * repeated call.
         */
        protected T target;
        private View timeRewardView;

        /**
         * Looks up views one by one in a fixed order. If an id is missing from source,
         * findRequiredView fails and the constructor throws part way through, so no Unbinder is
         * returned and some target fields may already be set. The description strings name the
         * field or method that needs the view and are used in the error for a missing view.
         */
        protected ViewBinding(final T target, Finder finder, Object source) {
            this.target = target;
            target.title_bar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'", TitleBarView.class);
            // A view that both fills a field and takes a click handler is found once as a plain
            // View and then cast with castView, so the field and exitView refer to the same
            // object.
            View findRequiredView = finder.findRequiredView(source, R.id.mIBBlurExit, "field 'mIBBlurExit' and method 'exit'");
            target.mIBBlurExit = (ImageButton) finder.castView(findRequiredView, R.id.mIBBlurExit, "field 'mIBBlurExit'");
            this.exitView = findRequiredView;
            // DebouncingOnClickListener filters rapid repeated clicks before it calls doClick,
            // which is the only method these listeners override.
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // The listener captures the constructor parameter target, not this.target, so
                    // it keeps calling the activity until unbind removes it, even though unbind
                    // nulls this.target.
                    target.exit();
                }
            });
            target.mTVTitleName = finder.findRequiredViewAsType(source, R.id.mTVTitleName, "field 'mTVTitleName'", TextView.class);
            target.nested_scroll_view = finder.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nested_scroll_view'", NestedScrollView.class);
            target.blur_bg = finder.findRequiredViewAsType(source, R.id.blur_bg, "field 'blur_bg'", LinearLayout.class);
            target.blur_view = finder.findRequiredViewAsType(source, R.id.blur_view, "field 'blur_view'", SimpleDraweeView.class);
            target.blur_mask = finder.findRequiredViewAsType(source, R.id.blur_mask, "field 'blur_mask'", ImageView.class);
            target.header_info = finder.findRequiredViewAsType(source, R.id.header_info, "field 'header_info'", LinearLayout.class);
            // mHeadUserPhoto and mTVEditMyInfo both call goMyUserEdit and pass the clicked view,
            // which lets the handler tell them apart by id.
            findRequiredView = finder.findRequiredView(source, R.id.mHeadUserPhoto, "field 'mHeadUserPhoto' and method 'goMyUserEdit'");
            target.mHeadUserPhoto = (Base2345ImageView) finder.castView(findRequiredView, R.id.mHeadUserPhoto, "field 'mHeadUserPhoto'");
            this.headPhotoView = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goMyUserEdit(p0);
                }
            });
            findRequiredView = finder.findRequiredView(source, R.id.mTVEditMyInfo, "field 'mTVEditMyInfo' and method 'goMyUserEdit'");
            target.mTVEditMyInfo = (TextView) finder.castView(findRequiredView, R.id.mTVEditMyInfo, "field 'mTVEditMyInfo'");
            this.editInfoView = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goMyUserEdit(p0);
                }
            });
            findRequiredView = finder.findRequiredView(source, R.id.mTVTimeReward, "field 'mTVTimeReward' and method 'goTimeReward'");
            target.mTVTimeReward = (TextView) finder.castView(findRequiredView, R.id.mTVTimeReward, "field 'mTVTimeReward'");
            this.timeRewardView = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goTimeReward();
                }
            });
            target.mTVReadTimeHour = finder.findRequiredViewAsType(source, R.id.mTVReadTimeHour, "field 'mTVReadTimeHour'", TextView.class);
            target.mTVReadTimeMinute = finder.findRequiredViewAsType(source, R.id.mTVReadTimeMinute, "field 'mTVReadTimeMinute'", TextView.class);
            findRequiredView = finder.findRequiredView(source, R.id.mTVLookRanking, "field 'mTVLookRanking' and method 'goLookRanking'");
            target.mTVLookRanking = (TextView) finder.castView(findRequiredView, R.id.mTVLookRanking, "field 'mTVLookRanking'");
            this.lookRankingView = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goLookRanking();
                }
            });
            target.mLLRecordLayout = finder.findRequiredViewAsType(source, R.id.mLLRecordLayout, "field 'mLLRecordLayout'", LinearLayout.class);
            target.mLLNoRecordLayout = finder.findRequiredViewAsType(source, R.id.mLLNoRecordLayout, "field 'mLLNoRecordLayout'", LinearLayout.class);
            target.mLLHasCommentLayout = finder.findRequiredViewAsType(source, R.id.mLLHasCommentLayout, "field 'mLLHasCommentLayout'", LinearLayout.class);
            target.mRVCommentList = finder.findRequiredViewAsType(source, R.id.mRVCommentList, "field 'mRVCommentList'", RecyclerView.class);
            findRequiredView = finder.findRequiredView(source, R.id.mTVMoreComment, "field 'mTVMoreComment' and method 'goMyMoreComment'");
            target.mTVMoreComment = (TextView) finder.castView(findRequiredView, R.id.mTVMoreComment, "field 'mTVMoreComment'");
            this.moreCommentView = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goMyMoreComment();
                }
            });
            target.mLLNoCommentLayout = finder.findRequiredViewAsType(source, R.id.mLLNoCommentLayout, "field 'mLLNoCommentLayout'", LinearLayout.class);
            target.mLLHasReadPreferenceLayout = finder.findRequiredViewAsType(source, R.id.mLLHasReadPreferenceLayout, "field 'mLLHasReadPreferenceLayout'", LinearLayout.class);
            findRequiredView = finder.findRequiredView(source, R.id.mRLReadPreferenceGoSetting, "field 'mRLReadPreferenceGoSetting' and method 'goReadPreferenceSetting'");
            target.mRLReadPreferenceGoSetting = (RelativeLayout) finder.castView(findRequiredView, R.id.mRLReadPreferenceGoSetting, "field 'mRLReadPreferenceGoSetting'");
            this.readPreferenceView = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goReadPreferenceSetting();
                }
            });
            // The covers get a listener here without a field of their own; the same four views are
            // found again below and stored in the target's bookCover array.
            findRequiredView = finder.findRequiredView(source, R.id.mIVBookCover1, "method 'openBook'");
            this.bookView0 = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // The clicked cover is passed on so openBook can read the record stored in
                    // that view's tag.
                    target.openBook(p0);
                }
            });
            findRequiredView = finder.findRequiredView(source, R.id.mIVBookCover2, "method 'openBook'");
            this.bookView1 = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openBook(p0);
                }
            });
            findRequiredView = finder.findRequiredView(source, R.id.mIVBookCover3, "method 'openBook'");
            this.bookView2 = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openBook(p0);
                }
            });
            findRequiredView = finder.findRequiredView(source, R.id.mIVBookCover4, "method 'openBook'");
            this.bookView3 = findRequiredView;
            findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openBook(p0);
                }
            });

            // Utils.arrayOf keeps the listed id order, so index 0 of bookLayout, bookCover and
            // bookTitle all belong to the first book slot. The activity relies on this when it
            // fills slots by position.
            target.bookLayout = Utils.arrayOf(finder.findRequiredViewAsType(source, R.id.mLLBook1, "array 'bookLayout'", LinearLayout.class), finder.findRequiredViewAsType(source, R.id.mLLBook2, "array 'bookLayout'", LinearLayout.class), finder.findRequiredViewAsType(source, R.id.mLLBook3, "array 'bookLayout'", LinearLayout.class), finder.findRequiredViewAsType(source, R.id.mLLBook4, "array 'bookLayout'", LinearLayout.class));
            target.bookCover = Utils.arrayOf(finder.findRequiredViewAsType(source, R.id.mIVBookCover1, "array 'bookCover'", Base2345ImageView.class), finder.findRequiredViewAsType(source, R.id.mIVBookCover2, "array 'bookCover'", Base2345ImageView.class), finder.findRequiredViewAsType(source, R.id.mIVBookCover3, "array 'bookCover'", Base2345ImageView.class), finder.findRequiredViewAsType(source, R.id.mIVBookCover4, "array 'bookCover'", Base2345ImageView.class));
            target.bookTitle = Utils.arrayOf(finder.findRequiredViewAsType(source, R.id.mTVBookTitle1, "array 'bookTitle'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVBookTitle2, "array 'bookTitle'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVBookTitle3, "array 'bookTitle'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVBookTitle4, "array 'bookTitle'", TextView.class));
            // Six preference views, in id order; the activity fills indexes 0 through 5 of this
            // array.
            target.mTVReadPreferenceViews = Utils.arrayOf(finder.findRequiredViewAsType(source, R.id.mTVReadPreference1, "array 'mTVReadPreferenceViews'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVReadPreference2, "array 'mTVReadPreferenceViews'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVReadPreference3, "array 'mTVReadPreferenceViews'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVReadPreference4, "array 'mTVReadPreferenceViews'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVReadPreference5, "array 'mTVReadPreferenceViews'", TextView.class), finder.findRequiredViewAsType(source, R.id.mTVReadPreference6, "array 'mTVReadPreferenceViews'", TextView.class));
        }

        /**
         * The target is read first so a second call fails fast. The view fields are nulled so the
         * activity no longer holds its views, and each listener is removed before its view
         * reference is dropped.
         */
        @Override
        public void unbind() {
            T t = this.target;
            if (t == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            t.title_bar = null;
            t.mIBBlurExit = null;
            t.mTVTitleName = null;
            t.nested_scroll_view = null;
            t.blur_bg = null;
            t.blur_view = null;
            t.blur_mask = null;
            t.header_info = null;
            t.mHeadUserPhoto = null;
            t.mTVEditMyInfo = null;
            t.mTVTimeReward = null;
            t.mTVReadTimeHour = null;
            t.mTVReadTimeMinute = null;
            t.mTVLookRanking = null;
            t.mLLRecordLayout = null;
            t.mLLNoRecordLayout = null;
            t.mLLHasCommentLayout = null;
            t.mRVCommentList = null;
            t.mTVMoreComment = null;
            t.mLLNoCommentLayout = null;
            t.mLLHasReadPreferenceLayout = null;
            t.mRLReadPreferenceGoSetting = null;
            t.bookLayout = null;
            t.bookCover = null;
            t.bookTitle = null;
            t.mTVReadPreferenceViews = null;
            // Removing the listener breaks the path from the view back to the activity that runs
            // through the captured target.
            this.exitView.setOnClickListener(null);
            this.exitView = null;
            this.headPhotoView.setOnClickListener(null);
            this.headPhotoView = null;
            this.editInfoView.setOnClickListener(null);
            this.editInfoView = null;
            this.timeRewardView.setOnClickListener(null);
            this.timeRewardView = null;
            this.lookRankingView.setOnClickListener(null);
            this.lookRankingView = null;
            this.moreCommentView.setOnClickListener(null);
            this.moreCommentView = null;
            this.readPreferenceView.setOnClickListener(null);
            this.readPreferenceView = null;
            this.bookView0.setOnClickListener(null);
            this.bookView0 = null;
            this.bookView1.setOnClickListener(null);
            this.bookView1 = null;
            this.bookView2.setOnClickListener(null);
            this.bookView2 = null;
            this.bookView3.setOnClickListener(null);
            this.bookView3 = null;
            // Clearing target last makes any later unbind throw the IllegalStateException above.
            this.target = null;
        }
    }
}
