/*
 * Binds the batch-purchase dialog's views into its package-private fields and hooks its touch
 * handler, close controls and buy button. bind only constructs a BatchChapterUnbinder; that
 * constructor does every lookup. A lookup throws with the quoted description if a required view is
 * absent or of the wrong type. Most fields are plain TextViews for counts, prices and tips, with
 * no listener. The four views that carry listeners are remembered so unbind can detach them before
 * dropping the target, after which a further unbind throws.
 */
package com.alretec.reader.comic.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class BuyBatchChapterDialog$$ViewBinder<T extends BuyBatchChapterDialog> implements ViewBinder<T> {
    public BuyBatchChapterDialog$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new BatchChapterUnbinder<>(target, finder, source);
    }

    protected static class BatchChapterUnbinder<T extends BuyBatchChapterDialog> implements Unbinder {
        protected T target;
        /**
         * layoutView holds ll_dialog_buy_layout, mergeLayoutView holds tv_batch_shade,
         * mergeLayoutViews holds tv_close and foreach_index holds bt_go_buy.
         */
        private View layoutView;
        private View mergeLayoutView;
        private View mergeLayoutViews;
        private View foreach_index;

        protected BatchChapterUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view = finder.findRequiredView(source, R.id.ll_dialog_buy_layout, "field 'mLayout' and method 'onTouch'");
            target.mLayout = (LinearLayout) finder.castView(view, R.id.ll_dialog_buy_layout, "field 'mLayout'");
            this.layoutView = view;
            // Touches on the main layout go to the dialog's onTouch, which returns true and so
            // consumes them.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTouch(v, event);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_batch_shade, "field 'mBatchDarkArea' and method 'closeDialog'");
            target.mBatchDarkArea = (TextView) finder.castView(view, R.id.tv_batch_shade, "field 'mBatchDarkArea'");
            this.mergeLayoutView = view;
            // The shade and the close icon both end in closeDialog, through debouncing listeners
            // that ignore rapid repeat taps.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialog(v);
                }
            });

            target.mTVTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_close, "field 'mTVClose' and method 'closeDialog'");
            target.mTVClose = (ImageButton) finder.castView(view, R.id.tv_close, "field 'mTVClose'");
            this.mergeLayoutViews = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialog(v);
                }
            });

            // These seven count and price TextViews are bound by type only; the dialog's
            // bindChapterInfo fills them in.
            target.mSelectChapterCount = finder.findRequiredViewAsType(source, R.id.tv_select_chapter_count, "field 'mSelectChapterCount'", TextView.class);
            target.mSelectChaptersSize = finder.findRequiredViewAsType(source, R.id.tv_select_chapter_size, "field 'mSelectChaptersSize'", TextView.class);
            target.mBuyChapterCount = finder.findRequiredViewAsType(source, R.id.tv_buy_chapter_count, "field 'mBuyChapterCount'", TextView.class);
            target.mChapterPriceOrigin = finder.findRequiredViewAsType(source, R.id.tv_chapter_price_origin, "field 'mChapterPriceOrigin'", TextView.class);
            target.mChapterPrice = finder.findRequiredViewAsType(source, R.id.tv_chapter_price, "field 'mChapterPrice'", TextView.class);
            target.mVIPPriceRemind = finder.findRequiredViewAsType(source, R.id.tv_vip_price_remind, "field 'mVIPPriceRemind'", TextView.class);
            target.mUserCurrency = finder.findRequiredViewAsType(source, R.id.tv_user_currency, "field 'mUserCurrency'", TextView.class);
            view = finder.findRequiredView(source, R.id.bt_go_buy, "field 'mBtGoBuy' and method 'goBuy'");
            target.mBtGoBuy = (Button) finder.castView(view, R.id.bt_go_buy, "field 'mBtGoBuy'");
            this.foreach_index = view;
            // bt_go_buy forwards the clicked view to goBuy.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.goBuy(v);
                }
            });
            // mBuyTips is bound last, after the buy button's listener is already set.
            target.mBuyTips = finder.findRequiredViewAsType(source, R.id.tv_buy_tips, "field 'mBuyTips'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Clearing target at the end marks this unbinder as spent, so a repeat call fails
            // here.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mLayout = null;
                target.mBatchDarkArea = null;
                target.mTVTitle = null;
                target.mTVClose = null;
                target.mSelectChapterCount = null;
                target.mSelectChaptersSize = null;
                target.mBuyChapterCount = null;
                target.mChapterPriceOrigin = null;
                target.mChapterPrice = null;
                target.mVIPPriceRemind = null;
                target.mUserCurrency = null;
                target.mBtGoBuy = null;
                target.mBuyTips = null;
                // Only the four listener views need their listeners removed; the other fields are
                // just nulled.
                this.layoutView.setOnTouchListener(null);
                this.layoutView = null;
                this.mergeLayoutView.setOnClickListener(null);
                this.mergeLayoutView = null;
                this.mergeLayoutViews.setOnClickListener(null);
                this.mergeLayoutViews = null;
                this.foreach_index.setOnClickListener(null);
                this.foreach_index = null;
                this.target = null;
            }
        }
    }
}
