/*
 * Binds a LeftSlidingMenuFragment's widget fields to views found in a source and wires its click
 * handlers. bind creates a ViewUnbinder, whose constructor does every lookup in one pass. It finds
 * each view by resource id, casts it to the field's type and stores it on the target. Views that
 * have handlers also get a DebouncingOnClickListener that calls the matching fragment method. The
 * unbinder keeps its own references to those clickable views, so that unbind can later null every
 * target field, detach each listener and release the target, exactly once.
 */
package com.alretec.reader.fragment.shelf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;

/**
 * 自动生成的ButterKnife绑定器
 */
public class LeftSlidingMenuFragment$$ViewBinder<T extends LeftSlidingMenuFragment> implements ViewBinder<T> {
    /**
     * All binding work happens inside the ViewUnbinder constructor, so lookups and listener wiring
     * are finished before this returns; a missing required view makes the call throw instead of
     * returning.
     */
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewUnbinder<>(target,finder,source);
    }

    /**
     * Holds the bound fragment plus one reference per view that received a click listener; its
     * useful life runs from the constructor to a single call of unbind.
     */
    protected static class ViewUnbinder<T extends LeftSlidingMenuFragment> implements Unbinder {

        /**
         * Set in the constructor and cleared at the end of unbind; a null value marks the bindings
         * as already cleared.
         */
        protected T target;

        /**
         * Kept only so unbind can remove the listener set on this view; each of the view fields
         * below plays the same role for its own handler.
         */
        private View myLayoutView;
        private View headerPhotoView;
        private View nicknameView;
        private View loginRemindView;
        private View headerArrowView;
        private View myAccountView;
        private View rechargeView;
        private View vipView;
        private View recentReadingView;
        private View signInView;
        private View bindAccountView;
        private View myMessageView;
        private View welfareCenterView;
        private View settingView;
        private View eyeProtectionView;

        /**
         * Each required lookup throws if the id is absent from source, and the description string
         * becomes part of that error. Fields assigned before the failing lookup stay set on the
         * target.
         */
        protected ViewUnbinder(final T target,Finder finder,Object source){
            this.target = target;

            View view;
            // The description names both the field and the handler, so an error for a missing view
            // tells which binding failed. Five header views, from this layout through the arrow
            // text, all route to goMyUserEdit.
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_my, "field 'll_left_menu_top_my' and method 'goMyUserEdit'");
            // castView checks the found view against the field type, so a layout that declares a
            // different widget under this id fails here, not later at first use.
            target.ll_left_menu_top_my = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_my, "field 'll_left_menu_top_my'");
            myLayoutView = view;
            // DebouncingOnClickListener drops a click that arrives before the main thread has
            // re-enabled clicks after the previous one, so a quick double tap reaches the fragment
            // once; most fragment handlers add their own 500 ms throttle on top.
            myLayoutView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    // The listener captures the final constructor parameter, not the field, which
                    // is why unbind must remove the listener as well as clear the field.
                    target.goMyUserEdit(clickedView);
                }
            });
            view = finder.findRequiredView(source, R.id.header_photo, "field 'header_photo' and method 'goMyUserEdit'");
            target.header_photo = (Base2345ImageView) finder.castView(view, R.id.header_photo, "field 'header_photo'");
            headerPhotoView = view;
            headerPhotoView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMyUserEdit(clickedView);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_left_menu_top_nickname, "field 'tv_left_menu_top_nickname' and method 'goMyUserEdit'");
            target.tv_left_menu_top_nickname = (TextView) finder.castView(view, R.id.tv_left_menu_top_nickname, "field 'tv_left_menu_top_nickname'");
            nicknameView = view;
            nicknameView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMyUserEdit(clickedView);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_left_menu_top_login_remind, "field 'tv_left_menu_top_login_remind' and method 'goMyUserEdit'");
            target.tv_left_menu_top_login_remind = (TextView) finder.castView(view, R.id.tv_left_menu_top_login_remind, "field 'tv_left_menu_top_login_remind'");
            loginRemindView = view;
            loginRemindView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMyUserEdit(clickedView);
                }
            });
            // Views without click handlers are found and cast in one call and need no unbinder
            // field, because there is no listener to detach later.
            target.tv_left_menu_top_read_time_remind = finder.findRequiredViewAsType(source, R.id.tv_left_menu_top_read_time_remind, "field 'tv_left_menu_top_read_time_remind'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_left_menu_top_header_arrow, "field 'tv_left_menu_top_header_arrow' and method 'goMyUserEdit'");
            target.tv_left_menu_top_header_arrow = (TextView) finder.castView(view, R.id.tv_left_menu_top_header_arrow, "field 'tv_left_menu_top_header_arrow'");
            headerArrowView = view;
            headerArrowView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMyUserEdit(clickedView);
                }
            });
            // The list container, header layout and menu list are bound here; the fragment later
            // rearranges them, moving the list into the container and the header into the list.
            target.mLLListLayout = finder.findRequiredViewAsType(source, R.id.ll_left_menu_list_layout, "field 'mLLListLayout'", LinearLayout.class);
            target.mHeaderLayout = finder.findRequiredViewAsType(source, R.id.left_menu_header_layout, "field 'mHeaderLayout'", LinearLayout.class);
            target.mAutoMenuListView = finder.findRequiredViewAsType(source, R.id.auto_menu_list, "field 'mAutoMenuListView'", ListView.class);
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_my_account, "field 'll_left_menu_top_my_account' and method 'goMyAccount'");
            target.ll_left_menu_top_my_account = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_my_account, "field 'll_left_menu_top_my_account'");
            myAccountView = view;
            myAccountView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMyAccount(clickedView);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_left_menu_quickly_recharge, "field 'tv_left_menu_quickly_recharge' and method 'goRecharge'");
            target.tv_left_menu_quickly_recharge = (TextView) finder.castView(view, R.id.tv_left_menu_quickly_recharge, "field 'tv_left_menu_quickly_recharge'");
            rechargeView = view;
            rechargeView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goRecharge(clickedView);
                }
            });
            // The field name differs from the id name here, and the description uses the field
            // name, so errors for this view mention mLLMyVip rather than the id.
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_vip, "field 'mLLMyVip' and method 'goVip'");
            target.mLLMyVip = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_vip, "field 'mLLMyVip'");
            vipView = view;
            vipView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goVip(clickedView);
                }
            });
            target.mTVMyVipRemind = finder.findRequiredViewAsType(source, R.id.tv_left_menu_top_vip_remind, "field 'mTVMyVipRemind'", TextView.class);
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_recent_reading, "field 'mLLRecentReading' and method 'goRecentReading'");
            target.mLLRecentReading = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_recent_reading, "field 'mLLRecentReading'");
            recentReadingView = view;
            recentReadingView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goRecentReading(clickedView);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_sign_in, "field 'll_left_menu_top_sign_in' and method 'goSignIn'");
            target.ll_left_menu_top_sign_in = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_sign_in, "field 'll_left_menu_top_sign_in'");
            signInView = view;
            signInView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goSignIn(clickedView);
                }
            });
            target.tv_left_menu_top_sign_in_remind = finder.findRequiredViewAsType(source, R.id.tv_left_menu_top_sign_in_remind, "field 'tv_left_menu_top_sign_in_remind'", TextView.class);
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_bind_account, "field 'mLLBindAccount' and method 'goBindAccount'");
            target.mLLBindAccount = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_bind_account, "field 'mLLBindAccount'");
            bindAccountView = view;
            bindAccountView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goBindAccount(clickedView);
                }
            });
            target.mIVBindPhone = finder.findRequiredViewAsType(source, R.id.iv_bind_phone, "field 'mIVBindPhone'", ImageView.class);
            target.mIVBindQQ = finder.findRequiredViewAsType(source, R.id.iv_bind_qq, "field 'mIVBindQQ'", ImageView.class);
            target.mIVBindWX = finder.findRequiredViewAsType(source, R.id.iv_bind_wx, "field 'mIVBindWX'", ImageView.class);
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_my_message, "field 'mLLMyMessage' and method 'goMyMessage'");
            target.mLLMyMessage = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_my_message, "field 'mLLMyMessage'");
            myMessageView = view;
            myMessageView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMyMessage(clickedView);
                }
            });
            target.mIVMyMessageRemind = finder.findRequiredViewAsType(source, R.id.iv_left_menu_top_my_message_remind, "field 'mIVMyMessageRemind'", ImageView.class);
            view = finder.findRequiredView(source, R.id.ll_left_menu_top_welfare_center, "field 'mLLWelfareCenter' and method 'goWelfareCenter'");
            target.mLLWelfareCenter = (LinearLayout) finder.castView(view, R.id.ll_left_menu_top_welfare_center, "field 'mLLWelfareCenter'");
            welfareCenterView = view;
            welfareCenterView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goWelfareCenter(clickedView);
                }
            });
            target.mIVWelfareCenterRemind = finder.findRequiredViewAsType(source, R.id.iv_left_menu_top_welfare_center_remind, "field 'mIVWelfareCenterRemind'", ImageView.class);
            view = finder.findRequiredView(source, R.id.tv_left_fragment_setting, "field 'tv_left_fragment_setting' and method 'goMySetting'");
            target.tv_left_fragment_setting = (TextView) finder.castView(view, R.id.tv_left_fragment_setting, "field 'tv_left_fragment_setting'");
            settingView = view;
            settingView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goMySetting(clickedView);
                }
            });
            // The field is typed ImageView and the lookup casts to ImageView, so the layout must
            // hold an ImageView-compatible widget under this id, whatever the field's prefix
            // suggests.
            target.tv_left_fragment_setting_remind = finder.findRequiredViewAsType(source, R.id.tv_left_fragment_setting_remind, "field 'tv_left_fragment_setting_remind'", ImageView.class);
            view = finder.findRequiredView(source, R.id.tv_left_fragment_eye_protection_mode, "field 'tv_left_fragment_eye_protection_mode' and method 'goEyeProtection'");
            target.tv_left_fragment_eye_protection_mode = (TextView) finder.castView(view, R.id.tv_left_fragment_eye_protection_mode, "field 'tv_left_fragment_eye_protection_mode'");
            eyeProtectionView = view;
            eyeProtectionView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.goEyeProtection(clickedView);
                }
            });
        }

        /** {@inheritDoc} */
        @Override
        public void unbind() {
            T target = this.target;
            // A second call finds target already null and throws, so unbind may be called at most
            // once per bind.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // Nulls every field set in the constructor, including the ones bound without
            // listeners, so the fragment holds none of these view references after unbind; a field
            // bound above but left out here would keep its view reachable.
            target.ll_left_menu_top_my = null;
            target.header_photo = null;
            target.tv_left_menu_top_nickname = null;
            target.tv_left_menu_top_login_remind = null;
            target.tv_left_menu_top_read_time_remind = null;
            target.tv_left_menu_top_header_arrow = null;
            target.mLLListLayout = null;
            target.mHeaderLayout = null;
            target.mAutoMenuListView = null;
            target.ll_left_menu_top_my_account = null;
            target.tv_left_menu_quickly_recharge = null;
            target.mLLMyVip = null;
            target.mTVMyVipRemind = null;
            target.mLLRecentReading = null;
            target.ll_left_menu_top_sign_in = null;
            target.tv_left_menu_top_sign_in_remind = null;
            target.mLLBindAccount = null;
            target.mIVBindPhone = null;
            target.mIVBindQQ = null;
            target.mIVBindWX = null;
            target.mLLMyMessage = null;
            target.mIVMyMessageRemind = null;
            target.mLLWelfareCenter = null;
            target.mIVWelfareCenterRemind = null;
            target.tv_left_fragment_setting = null;
            target.tv_left_fragment_setting_remind = null;
            target.tv_left_fragment_eye_protection_mode = null;

            // Removing each listener drops the anonymous listener that captured the fragment, so
            // the views stop routing clicks to it. This relies on the constructor having set every
            // one of these fields; otherwise the call would throw NullPointerException.
            myLayoutView.setOnClickListener(null);
            myLayoutView = null;
            headerPhotoView.setOnClickListener(null);
            headerPhotoView = null;
            nicknameView.setOnClickListener(null);
            nicknameView = null;
            loginRemindView.setOnClickListener(null);
            loginRemindView = null;
            headerArrowView.setOnClickListener(null);
            headerArrowView = null;
            myAccountView.setOnClickListener(null);
            myAccountView = null;
            rechargeView.setOnClickListener(null);
            rechargeView = null;
            vipView.setOnClickListener(null);
            vipView = null;
            recentReadingView.setOnClickListener(null);
            recentReadingView = null;
            signInView.setOnClickListener(null);
            signInView = null;
            bindAccountView.setOnClickListener(null);
            bindAccountView = null;
            myMessageView.setOnClickListener(null);
            myMessageView = null;
            welfareCenterView.setOnClickListener(null);
            welfareCenterView = null;
            settingView.setOnClickListener(null);
            settingView = null;
            eyeProtectionView.setOnClickListener(null);
            eyeProtectionView = null;

            // Cleared last, so the already-cleared check at the top fires on any further call.
            this.target = null;
        }
    }

}
