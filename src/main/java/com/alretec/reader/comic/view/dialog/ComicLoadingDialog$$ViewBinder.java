/*
 * Binds the loading dialog's one root layout. bind builds an unbinder that finds the required
 * view, stores it in the dialog's mRLLoadingLayout field and routes its touches to the dialog's
 * onTouch. unbind clears that field and the listener, and may run only once.
 */
package com.alretec.reader.comic.view.dialog;

import android.widget.RelativeLayout;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class ComicLoadingDialog$$ViewBinder<T extends ComicLoadingDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ComicLoadingUnbinder<T>(target, finder, source);
    }

    protected static class ComicLoadingUnbinder<T extends ComicLoadingDialog> implements Unbinder {
        protected T target;

        /**
         * Kept only so unbind can remove the touch listener.
         */
        private View loadingLayoutView;

        protected ComicLoadingUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // Throws if the layout lacks this id, so the loading layout must contain it.
            View loadingLayout = finder.findRequiredView(source, R.id.rl_loading_layout, "field 'mRLLoadingLayout' and method 'onTouch'");
            target.mRLLoadingLayout = finder.castView(loadingLayout, R.id.rl_loading_layout, "field 'mRLLoadingLayout'");
            loadingLayoutView = loadingLayout;
            loadingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTouch(v, event);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a second call throws.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.mRLLoadingLayout = null;

            loadingLayoutView.setOnTouchListener(null);
            loadingLayoutView = null;

            this.target = null;
        }
    }
}
