/*
 * Wires a BuySingleChapterDialog to the views of its inflated layout. bind creates an unbinder
 * whose constructor looks up each required view by id and stores it in the dialog's public fields.
 * It also attaches listeners that forward touches to onTouch, the buy button to goBuy, and the
 * shade and close views to closeDialog. The unbinder keeps the views that got listeners so unbind
 * can detach them later. unbind may run only once, and afterwards every bound dialog field is
 * null.
 */
package com.alretec.reader.comic.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.LinearLayout;
import android.widget.ImageButton;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class BuySingleChapterDialog$$ViewBinder<T extends BuySingleChapterDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All binding happens in the unbinder's constructor, so the returned object is both the
        // result of binding and the handle for undoing it.
        return new BuySingleChapterUnbinder<T>(target, finder, source);
    }

    protected static class BuySingleChapterUnbinder<T extends BuySingleChapterDialog> implements Unbinder {
        /**
         * Holds the bound dialog until unbind clears it; a null value marks the bindings as
         * already released.
         */
        protected T target;

        /**
         * Each of these five fields holds a view that received a listener, kept only so unbind can
         * remove that listener.
         */
        private View rlLayoutView;

        private View contentLayoutView;

        private View goBuyView;

        private View shadeView;

        private View closeView;

        protected BuySingleChapterUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredView throws if the id is absent from the source, using the description
            // string in its message, so every id here must exist in the inflated layout.
            View rlLayout = finder.findRequiredView(source, R.id.rl_layout, "field 'mRLLayout' and method 'onTouch'");
            target.mRLLayout = finder.castView(rlLayout, R.id.rl_layout, "field 'mRLLayout'");
            rlLayoutView = rlLayout;
            // The constructor's target parameter is final so the anonymous listeners can capture
            // it; the boolean from onTouch decides whether the touch counts as handled.
            rlLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTouch(v, event);
                }
            });
            View contentLayout = finder.findRequiredView(source, R.id.ll_content_layout, "field 'mLLContentLayout' and method 'onTouch'");
            target.mLLContentLayout = finder.castView(contentLayout, R.id.ll_content_layout, "field 'mLLContentLayout'");
            contentLayoutView = contentLayout;
            contentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTouch(v, event);
                }
            });

            View goBuy = finder.findRequiredView(source, R.id.bt_go_buy, "field 'mBtGoBuy' and method 'goBuy'");
            target.mBtGoBuy = finder.castView(goBuy, R.id.bt_go_buy, "field 'mBtGoBuy'");
            goBuyView = goBuy;
            // DebouncingOnClickListener drops a repeat click that arrives while an earlier one is
            // still pending, so a quick double tap on the buy button makes a single goBuy call.
            goBuy.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.goBuy(v);
                }
            });
            View shade = finder.findRequiredView(source, R.id.view_shade, "field 'mViewShade' and method 'closeDialog'");
            // The dialog declares the shade as a plain View, so no cast is needed before storing
            // it.
            target.mViewShade = shade;
            shadeView = shade;
            shade.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialog(v);
                }
            });
            // These views get no listener, so they are found and cast in one step and are not
            // tracked for unbind.
            target.mCBAutoBuy = finder.findRequiredViewAsType(source, R.id.cb_auto_buy, "field 'mCBAutoBuy'", CheckBox.class);
            target.mTVChapterName = finder.findRequiredViewAsType(source, R.id.tv_chapter_name, "field 'mTVChapterName'", TextView.class);
            target.mTVCommonPrice = finder.findRequiredViewAsType(source, R.id.tv_common_price, "field 'mTVCommonPrice'", TextView.class);
            target.mTVDiscountPrice = finder.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mTVDiscountPrice'", TextView.class);
            target.mTVVipRemind = finder.findRequiredViewAsType(source, R.id.tv_vip_remind, "field 'mTVVipRemind'", TextView.class);
            target.mTVBalance = finder.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTVBalance'", TextView.class);
            target.mTVSize = finder.findRequiredViewAsType(source, R.id.tv_size, "field 'mTVSize'", TextView.class);
            target.mTVTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
            // The close view shares closeDialog with the shade, so both dismiss the dialog the
            // same way.
            View close = finder.findRequiredView(source, R.id.tv_close, "field 'mTVClose' and method 'closeDialog'");
            target.mTVClose = finder.castView(close, R.id.tv_close, "field 'mTVClose'");
            closeView = close;
            close.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialog(v);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind call throws here instead of touching the view fields that are
            // already null.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.mRLLayout = null;
            target.mLLContentLayout = null;
            target.mBtGoBuy = null;
            target.mViewShade = null;
            target.mCBAutoBuy = null;
            target.mTVChapterName = null;
            target.mTVCommonPrice = null;
            target.mTVDiscountPrice = null;
            target.mTVVipRemind = null;
            target.mTVBalance = null;
            target.mTVSize = null;
            target.mTVTitle = null;
            target.mTVClose = null;

            // Removing the listeners drops the anonymous classes that capture the target, so these
            // views no longer keep the dialog reachable.
            rlLayoutView.setOnTouchListener(null);
            rlLayoutView = null;
            contentLayoutView.setOnTouchListener(null);
            contentLayoutView = null;
            goBuyView.setOnClickListener(null);
            goBuyView = null;
            shadeView.setOnClickListener(null);
            shadeView = null;
            closeView.setOnClickListener(null);
            closeView = null;

            // Cleared last so the guard above rejects any later call.
            this.target = null;
        }
    }
}
