/*
 * Wires ComicSettingActivity's layout to its fields and handlers. bind passes the finder, target
 * and view source to a ViewUnbinder, whose constructor looks up each required id, casts it into
 * the matching target field and attaches click or touch listeners that call back into the target.
 * The unbinder keeps its own reference to each view that got a listener. unbind uses those
 * references to detach the listeners, then nulls the target's view fields and drops the target.
 * bind must run before any bound field of the activity is read, and unbind may run only once per
 * binding.
 */
package com.alretec.reader.comic.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.SwitchButton;
import com.alretec.reader.views.TitleBarView;

/**
 * Holds no state, so each bind call returns an independent unbinder for the given target and
 * source.
 */
public class ComicSettingActivity$$ViewBinder<T extends ComicSettingActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ComicSettingActivity$$ViewBinder.ViewUnbinder(target, finder, source);
    }

    /**
     * Owns one binding: the target plus each view that carries a listener. target becomes null
     * after unbind, which is how a second call is detected.
     */
    protected static class ViewUnbinder<T extends ComicSettingActivity> implements Unbinder {
        /**
         * Views given listeners are stored here, not only in target fields, because the row
         * layouts bound further down have no field in the activity. unbind must still reach them
         * to clear their listeners.
         */
        private View thirtyMinView;
        protected T target;
        private View autoBuyNextBtnView;
        private View fifteenMinView;
        private View autoBuyNextRowView;
        private View fiveMinView;
        private View screenCloseView;
        private View turnModeLeftRightView;
        private View turnModePlaceholderView;
        private View turnModeUpDownView;
        private View sysTimePlaceholderView;
        private View turnModeView;
        private View sysMinView;

        /**
         * Lookups run in a fixed order. Each findRequiredView call fails, using the quoted
         * description that names the field or method, if the id is absent from source, so a layout
         * missing any id stops binding partway. target is final because every anonymous listener
         * below captures it.
         */
        protected ViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            target.titleBar = (TitleBarView) finder.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
            // A view with both a field and a handler is found once as a plain View. castView then
            // narrows it to the field's type, and the same instance is kept for unbind.
            View view = finder.findRequiredView(source, R.id.turn_mode_rlv, "field \'turnModeRy\' and method \'onClickTurnMode\'");
            target.turnModeRy = finder.castView(view, R.id.turn_mode_rlv, "field \'turnModeRy\'");
            this.turnModeView = view;
            // ButterKnife's debouncing listener filters rapid repeat clicks before doClick
            // forwards the view to the activity.
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickTurnMode(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.screen_close_rlv, "field \'screenCloseRy\' and method \'onClickScreenClose\'");
            target.screenCloseRy = finder.castView(view, R.id.screen_close_rlv, "field \'screenCloseRy\'");
            this.screenCloseView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickScreenClose(p0);
                }
            });
            target.screenCloseTime = (TextView) finder.findRequiredViewAsType(source, R.id.screen_close_time, "field \'screenCloseTime\'", TextView.class);
            // This row and the switch at auto_buy_next_btn, bound further down, both call
            // onClickAutoBuyNext, so tapping either one toggles the same setting.
            view = finder.findRequiredView(source, R.id.auto_buy_next_rlv, "field \'autoBuyNextRy\' and method \'onClickAutoBuyNext\'");
            target.autoBuyNextRy = finder.castView(view, R.id.auto_buy_next_rlv, "field \'autoBuyNextRy\'");
            this.autoBuyNextRowView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickAutoBuyNext(p0);
                }
            });
            target.comicSettingTurnModePopRy = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.comic_setting_turnmode_pop_rlv, "field \'comicSettingTurnModePopRy\'", RelativeLayout.class);
            view = finder.findRequiredView(source, R.id.placeholder_turnmode_tv, "field \'placeHolderTurnmodeTv\' and method \'onTouchPlaceholderTurnModePopup\'");
            target.placeHolderTurnmodeTv = finder.castView(view, R.id.placeholder_turnmode_tv, "field \'placeHolderTurnmodeTv\'");
            this.turnModePlaceholderView = view;
            // A touch listener, not a click listener. The activity's boolean is returned as is, so
            // the activity decides consumption; it returns true whenever its bottom layout exists,
            // which keeps events flowing through ACTION_UP.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View p0, MotionEvent p1) {
                    return target.onTouchPlaceholderTurnModePopup(p0, p1);
                }
            });
            target.turnModeBottomLy = (LinearLayout) finder.findRequiredViewAsType(source, R.id.turnmode_bottom_lnl, "field \'turnModeBottomLy\'", LinearLayout.class);
            target.turnModeLeftRigthBtn = (Button) finder.findRequiredViewAsType(source, R.id.turn_mode_changetotb_btn, "field \'turnModeLeftRigthBtn\'", Button.class);
            target.turnModeUpDownBtn = (Button) finder.findRequiredViewAsType(source, R.id.turn_mode_changetolr_btn, "field \'turnModeUpDownBtn\'", Button.class);
            target.comicSettingSysTimePopRy = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.comic_setting_systime_pop_rlv, "field \'comicSettingSysTimePopRy\'", RelativeLayout.class);
            view = finder.findRequiredView(source, R.id.placeholder_systime_tv, "field \'placeHolderSysTimeTv\' and method \'onTouchPlaceholderSysTimePopup\'");
            target.placeHolderSysTimeTv = finder.castView(view, R.id.placeholder_systime_tv, "field \'placeHolderSysTimeTv\'");
            this.sysTimePlaceholderView = view;
            // Same touch wiring as the turn-mode placeholder, routed to the close-time popup
            // handler.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View p0, MotionEvent p1) {
                    return target.onTouchPlaceholderSysTimePopup(p0, p1);
                }
            });
            target.sysTimeBotmLy = (LinearLayout) finder.findRequiredViewAsType(source, R.id.systime_bottom_lnl, "field \'sysTimeBotmLy\'", LinearLayout.class);
            target.closeTimeFiveMin = (Button) finder.findRequiredViewAsType(source, R.id.five_min_btn, "field \'closeTimeFiveMin\'", Button.class);
            target.closeTimeFifteenMin = (Button) finder.findRequiredViewAsType(source, R.id.fifteen_min_btn, "field \'closeTimeFifteenMin\'", Button.class);
            target.closeTimeThirtyMin = (Button) finder.findRequiredViewAsType(source, R.id.thirty_min_btn, "field \'closeTimeThirtyMin\'", Button.class);
            target.closeTimeSysMin = (Button) finder.findRequiredViewAsType(source, R.id.sys_min_btn, "field \'closeTimeSysMin\'", Button.class);
            view = finder.findRequiredView(source, R.id.auto_buy_next_btn, "field \'autoBuyNextBtn\' and method \'onClickAutoBuyNext\'");
            target.autoBuyNextBtn = finder.castView(view, R.id.auto_buy_next_btn, "field \'autoBuyNextBtn\'");
            this.autoBuyNextBtnView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickAutoBuyNext(p0);
                }
            });
            // From here on each row has only a handler and no field in the activity, so only the
            // view reference for unbind is kept.
            view = finder.findRequiredView(source, R.id.turn_mode_left_right_ly, "method \'onClickTurnModeLeftRight\'");
            this.turnModeLeftRightView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickTurnModeLeftRight(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.turn_mode_up_down_ly, "method \'onClickTurnModeUpDown\'");
            this.turnModeUpDownView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickTurnModeUpDown(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.five_min_ly, "method \'onClickSysTimeFiveMin\'");
            this.fiveMinView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickSysTimeFiveMin(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.fifteen_min_ly, "method \'onClickSysTimeFifteenMin\'");
            this.fifteenMinView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickSysTimeFifteenMin(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.thirty_min_ly, "method \'onClickSysTimeThirtyMin\'");
            this.thirtyMinView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickSysTimeThirtyMin(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.sys_min_ly, "method \'onClickSysTimeSysMin\'");
            this.sysMinView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                public void doClick(View p0) {
                    target.onClickSysTimeSysMin(p0);
                }
            });
        }

        @Override
        public void unbind() {
            // The target is copied to a local before the check. A null target means this binding
            // was already cleared, and a repeat call throws instead of touching the activity
            // again.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                // Activity fields are cleared first, so no view stays reachable through the
                // activity after unbind.
                target.titleBar = null;
                target.turnModeRy = null;
                target.screenCloseRy = null;
                target.screenCloseTime = null;
                target.autoBuyNextRy = null;
                target.comicSettingTurnModePopRy = null;
                target.placeHolderTurnmodeTv = null;
                target.turnModeBottomLy = null;
                target.turnModeLeftRigthBtn = null;
                target.turnModeUpDownBtn = null;
                target.comicSettingSysTimePopRy = null;
                target.placeHolderSysTimeTv = null;
                target.sysTimeBotmLy = null;
                target.closeTimeFiveMin = null;
                target.closeTimeFifteenMin = null;
                target.closeTimeThirtyMin = null;
                target.closeTimeSysMin = null;
                target.autoBuyNextBtn = null;
                // Removing each listener drops the anonymous callback that captured the target, so
                // these views no longer hold the activity reachable.
                this.turnModeView.setOnClickListener(null);
                this.turnModeView = null;
                this.screenCloseView.setOnClickListener(null);
                this.screenCloseView = null;
                this.autoBuyNextRowView.setOnClickListener(null);
                this.autoBuyNextRowView = null;
                // The two placeholders were given touch listeners, not click listeners, so the
                // touch listener is the one removed.
                this.turnModePlaceholderView.setOnTouchListener(null);
                this.turnModePlaceholderView = null;
                this.sysTimePlaceholderView.setOnTouchListener(null);
                this.sysTimePlaceholderView = null;
                this.autoBuyNextBtnView.setOnClickListener(null);
                this.autoBuyNextBtnView = null;
                this.turnModeLeftRightView.setOnClickListener(null);
                this.turnModeLeftRightView = null;
                this.turnModeUpDownView.setOnClickListener(null);
                this.turnModeUpDownView = null;
                this.fiveMinView.setOnClickListener(null);
                this.fiveMinView = null;
                this.fifteenMinView.setOnClickListener(null);
                this.fifteenMinView = null;
                this.thirtyMinView.setOnClickListener(null);
                this.thirtyMinView = null;
                this.sysMinView.setOnClickListener(null);
                this.sysMinView = null;
                // Marks the binding cleared; any later unbind ends in the IllegalStateException
                // above.
                this.target = null;
            }
        }
    }
}
