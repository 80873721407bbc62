/*
 * Binds the network tips dialog, which has no bound fields, only handlers. The cancel and submit
 * views call the dialog's cancel and submit through debouncing click listeners, and a third view
 * forwards its touches to onTouch. Each view is stored as it is found so that unbind can detach
 * its listener; unbind runs only once.
 */
package com.alretec.reader.comic.view.dialog;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class ComicNetWorkTipsDialog$$ViewBinder<T extends ComicNetWorkTipsDialog> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ComicNetWorkTipsUnbinder<T>(target, finder, source);
    }

    protected static class ComicNetWorkTipsUnbinder<T extends ComicNetWorkTipsDialog> implements Unbinder {
        protected T target;

        /**
         * These three fields hold the views that got listeners and are kept only for unbind.
         */
        private View cancelView;

        private View submitView;

        private View touchView;

        /**
         * cancel and submit are package-private in the dialog and are reachable here because the
         * binder sits in the same package.
         */
        protected ComicNetWorkTipsUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            (cancelView = finder.findRequiredView(source, R.id.cancel, "method 'cancel'")).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.cancel();
                }
            });
            (submitView = finder.findRequiredView(source, R.id.submit, "method 'submit'")).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.submit();
                }
            });
            // The touch view is found by a literal numeric id, the same one used on the dialog's
            // @OnTouch, and findRequiredView throws if the layout lacks it.
            touchView = finder.findRequiredView(source, 2131624793, "method 'onTouch'");
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTouch(v, event);
                }
            });
        }

        @Override
        public void unbind() {
            // Unlike the other binders, this unbind has no dialog fields to null, only listeners
            // to remove.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            cancelView.setOnClickListener(null);
            cancelView = null;
            submitView.setOnClickListener(null);
            submitView = null;
            touchView.setOnTouchListener(null);
            touchView = null;

            target = null;
        }
    }
}
