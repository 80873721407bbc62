/*
 * Binds RechargeDialog's views for ButterKnife. bind returns a Binding whose constructor looks up
 * each required id in source and stores the view in the target's public field. It also routes
 * touch and click events to the target's onTouch, closeDialog and retry methods. The views that
 * received listeners are kept in private fields as well, so unbind can null the target's fields
 * first and still detach each listener afterwards. A Binding can be unbound once; a second call
 * throws.
 */
package com.alretec.reader.comic.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class RechargeDialog$$ViewBinder<T extends com.alretec.reader.comic.view.dialog.RechargeDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new RechargeDialog$$ViewBinder.Binding<T>(target, finder, source);
    }

    protected static class Binding<T extends com.alretec.reader.comic.view.dialog.RechargeDialog> implements Unbinder {
        protected T target;

        private View contentTouchView;

        private View shadeClickView;

        private View closeClickView;

        private View retryClickView;

        protected Binding(final T target, Finder finder, Object source) {
            this.target = target;

            View contentLayout;
            // findRequiredView reports an error naming the given field and method when the id is
            // absent from the layout; castView then converts the view to the field's type.
            contentLayout = finder.findRequiredView(source, R.id.ll_content_layout, "field 'mLLContentLayout' and method 'onTouch'");
            target.mLLContentLayout = finder.castView(contentLayout, R.id.ll_content_layout, "field 'mLLContentLayout'");
            contentTouchView = contentLayout;
            contentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Delegates to RechargeDialog.onTouch, which returns true and so consumes
                    // every touch on the content layout.
                    return target.onTouch(v, event);
                }
            });
            
            target.mLLOnlineErrorLayout = finder.findRequiredViewAsType(source, R.id.ll_online_error_layout, "field 'mLLOnlineErrorLayout'", LinearLayout.class);
            
            View shade;
            shade = finder.findRequiredView(source, R.id.view_shade, "field 'mViewShade' and method 'closeDialog'");
            target.mViewShade = shade;
            shadeClickView = shade;
            // ButterKnife's debouncing listener drops repeat clicks that arrive in quick
            // succession, so a fast double tap closes the dialog only once.
            shade.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.closeDialog(view);
                }
            });
            // Retry gets its own listener calling target.retry, which reloads the payment page.
            View retry = finder.findRequiredView(source, R.id.bt_error_retry, "field 'mBtErrorRetry' and method 'retry'");
            target.mBtErrorRetry = finder.castView(retry, R.id.bt_error_retry, "field 'mBtErrorRetry'");
            retryClickView = retry;
            retry.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.retry(view);
                }
            });
            target.mTVWebViewTitle = finder.findRequiredViewAsType(source, R.id.tv_webView_title, "field 'mTVWebViewTitle'", TextView.class);
            
            View webViewClose;
            // The close button and the shade both lead to closeDialog, which hides the dialog and
            // clears its data.
            webViewClose = finder.findRequiredView(source, R.id.ib_webView_close, "field 'mIBWebViewClose' and method 'closeDialog'");
            target.mIBWebViewClose = finder.castView(webViewClose, R.id.ib_webView_close, "field 'mIBWebViewClose'");
            closeClickView = webViewClose;
            webViewClose.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.closeDialog(view);
                }
            });
            target.mRLWebViewContentLayout = finder.findRequiredViewAsType(source, R.id.rl_webView_content_layout, "field 'mRLWebViewContentLayout'", RelativeLayout.class);
            // RechargeDialog.loadPayPage replaces this field with the WebView returned by
            // BookWebView, so after a load it may no longer hold the view found here; unbind nulls
            // whichever view it holds.
            target.mWVPayWebView = finder.findRequiredViewAsType(source, R.id.wv_pay, "field 'mWVPayWebView'", WebView.class);
            target.mPBPayProgress = finder.findRequiredViewAsType(source, R.id.pb_pay, "field 'mPBPayProgress'", ProgressBar.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // target is nulled at the end of unbind, so a second call ends here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mLLContentLayout = null;
            target.mLLOnlineErrorLayout = null;
            target.mViewShade = null;
            target.mBtErrorRetry = null;
            target.mTVWebViewTitle = null;
            target.mIBWebViewClose = null;
            target.mRLWebViewContentLayout = null;
            target.mWVPayWebView = null;
            target.mPBPayProgress = null;

            // Listeners are cleared through the kept references, since the target's fields are
            // already null at this point.
            contentTouchView.setOnTouchListener((View.OnTouchListener) null);
            contentTouchView = null;
            
            shadeClickView.setOnClickListener((View.OnClickListener) null);
            shadeClickView = null;
            
            closeClickView.setOnClickListener((View.OnClickListener) null);
            closeClickView = null;

            retryClickView.setOnClickListener((View.OnClickListener) null);
            retryClickView = null;
            

            this.target = null;
        }
    }
}
