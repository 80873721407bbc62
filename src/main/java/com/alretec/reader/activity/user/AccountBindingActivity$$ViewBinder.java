/*
 * Connects AccountBindingActivity to its inflated layout. bind hands back a ViewUnbinder whose
 * constructor finds each required view in source through the Finder, stores the views the activity
 * declares as fields, and attaches a debounced click listener that forwards to the matching
 * activity method. Views that carry a listener are also kept in the unbinder's own fields, because
 * unbind must detach those listeners as well as clear the activity fields. The unbinder holds
 * target from construction until unbind, and a second unbind throws because target is then null.
 */
package com.alretec.reader.activity.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

/**
 * Typed to AccountBindingActivity and its subclasses so the activity's package-level view fields
 * can be assigned and its click methods called directly.
 */
public class AccountBindingActivity$$ViewBinder<T extends AccountBindingActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All lookups and listener wiring happen inside the ViewUnbinder constructor, so a missing
        // view throws out of this call at the first lookup that fails, and no unbinder is
        // returned.
        return new ViewUnbinder<>(target, finder, source);
    }

    protected static class ViewUnbinder<T extends AccountBindingActivity> implements Unbinder {
        /**
         * The View fields below are kept only so unbind can remove their click listeners; the
         * activity fields alone would not reach views bound purely to methods, such as
         * phone_num_ly.
         */
        private View changeLoginPwdLyView;
        /**
         * Non-null from construction until unbind; unbind treats null here as its already-cleared
         * marker.
         */
        protected T target;
        private View phoneNumView;
        private View unbindView;
        private View unbindCancelView;
        private View wxBindView;
        private View qqBindView;
        private View accountUnbindingTvView;

        protected ViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType throws when the id is absent from source or the view has a
            // different type, and the quoted description is the text used in that error.
            target.loginIdTv = finder.findRequiredViewAsType(source, R.id.login_id_tv, "field 'loginIdTv'", TextView.class);
            target.accountBindLy = finder.findRequiredViewAsType(source, R.id.account_bind_ly, "field 'accountBindLy'", LinearLayout.class);
            target.myAccountTv = finder.findRequiredViewAsType(source, R.id.my_account_tv, "field 'myAccountTv'", TextView.class);
            // This view serves as both a field and a click target. It is looked up once, then cast
            // and checked as LinearLayout through finder.castView, and kept for unbind.
            View view = finder.findRequiredView(source, R.id.change_login_pwd_ly, "field 'changeLoginPwdLy' and method 'onClickChangeLoginPwd'");
            target.changeLoginPwdLy = finder.castView(view, R.id.change_login_pwd_ly, "field 'changeLoginPwdLy'");
            this.changeLoginPwdLyView = view;
            // DebouncingOnClickListener ignores taps that arrive before its re-enable is posted
            // back to the main thread, so a quick double tap calls the activity method once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // target is the final constructor parameter captured by this listener; unbind
                    // removes the listener, so later taps no longer reach the activity.
                    target.onClickChangeLoginPwd();
                }
            });
            target.changeLoginPwdTv = finder.findRequiredViewAsType(source, R.id.change_login_pwd_tv, "field 'changeLoginPwdTv'", TextView.class);
            target.myPhoneNum = finder.findRequiredViewAsType(source, R.id.my_phone_num, "field 'myPhoneNum'", TextView.class);
            target.mTVPhoneBindStatus = finder.findRequiredViewAsType(source, R.id.tv_phone_bind_status, "field 'mTVPhoneBindStatus'", TextView.class);
            target.wxBindingStatusTv = finder.findRequiredViewAsType(source, R.id.wx_binding_status_tv, "field 'wxBindingStatusTv'", TextView.class);
            target.qqBindingStatusTv = finder.findRequiredViewAsType(source, R.id.qq_binding_status_tv, "field 'qqBindingStatusTv'", TextView.class);
            target.unbindingLy = finder.findRequiredViewAsType(source, R.id.unbinding_ly, "field 'unbindingLy'", RelativeLayout.class);
            View view2 = finder.findRequiredView(source, R.id.account_unbinding_tv, "field 'accountUnbindingTv' and method 'onClickAccountUnbindingTv'");
            target.accountUnbindingTv = finder.castView(view2, R.id.account_unbinding_tv, "field 'accountUnbindingTv'");
            this.accountUnbindingTvView = view2;
            view2.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickAccountUnbindingTv();
                }
            });
            target.accountUnbindingBottom = finder.findRequiredViewAsType(source, R.id.account_unbinding_bottom, "field 'accountUnbindingBottom'", LinearLayout.class);
            // phone_num_ly and the four views after it are bound only to click methods, so no
            // activity field receives them and the unbinder's own fields are their only reference
            // here.
            this.phoneNumView = finder.findRequiredView(source, R.id.phone_num_ly, "method 'onClickPhoneNum'");
            this.phoneNumView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickPhoneNum();
                }
            });
            this.unbindView = finder.findRequiredView(source, R.id.unbinding, "method 'onClickUnbinding'");
            this.unbindView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickUnbinding();
                }
            });
            this.unbindCancelView = finder.findRequiredView(source, R.id.unbind_cancel, "method 'onClickUnbindingCancel'");
            this.unbindCancelView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickUnbindingCancel();
                }
            });
            this.wxBindView = finder.findRequiredView(source, R.id.wx_bind_ly, "method 'onClickWxBindingLy'");
            this.wxBindView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickWxBindingLy();
                }
            });
            this.qqBindView = finder.findRequiredView(source, R.id.qq_bind_ly, "method 'onClickQQBindingLy'");
            this.qqBindView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickQQBindingLy();
                }
            });
        }

        @Override
        public void unbind() {
            // The local copy lets the null check and all the field writes below work on one value.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // The activity fields are nulled so the activity stops holding views from this layout
            // after unbinding.
            target.loginIdTv = null;
            target.accountBindLy = null;
            target.myAccountTv = null;
            target.changeLoginPwdLy = null;
            target.changeLoginPwdTv = null;
            target.myPhoneNum = null;
            target.mTVPhoneBindStatus = null;
            target.wxBindingStatusTv = null;
            target.qqBindingStatusTv = null;
            target.unbindingLy = null;
            target.accountUnbindingTv = null;
            target.accountUnbindingBottom = null;
            // Each listener is cleared before its reference is dropped; the listener captures
            // target, so leaving it set would keep the activity reachable from the view.
            this.changeLoginPwdLyView.setOnClickListener(null);
            this.changeLoginPwdLyView = null;
            this.accountUnbindingTvView.setOnClickListener(null);
            this.accountUnbindingTvView = null;
            this.phoneNumView.setOnClickListener(null);
            this.phoneNumView = null;
            this.unbindView.setOnClickListener(null);
            this.unbindView = null;
            this.unbindCancelView.setOnClickListener(null);
            this.unbindCancelView = null;
            this.wxBindView.setOnClickListener(null);
            this.wxBindView = null;
            this.qqBindView.setOnClickListener(null);
            this.qqBindView = null;
            // Cleared last so that a second call to unbind hits the IllegalStateException above.
            this.target = null;
        }
    }
}
