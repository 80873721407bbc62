/*
 * Connects a YearsViewDialog's views to its fields and click methods. bind returns a ViewUnbinder
 * whose constructor looks up the two buttons and three pickers and stores them in the target's
 * fields. It also attaches click listeners that call cancel and confirm. unbind reverses this
 * once, clearing fields and listeners; a second call throws.
 */
package com.alretec.reader.views.popup.viewdialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.NumberPickerView;

public class YearsViewDialog$$ViewBinder<T extends com.alretec.reader.views.popup.viewdialog.YearsViewDialog> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewUnbinder<>(target, finder, source);
    }

    protected static class ViewUnbinder<T extends com.alretec.reader.views.popup.viewdialog.YearsViewDialog> implements Unbinder {
        protected T target;

        private View cancelView;
        private View okView;

        protected ViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // A missing view makes the finder fail rather than yield null; the label names the
            // field and method for that failure.
            view = finder.findRequiredView(source, 2131625514, "field 'mCancel' and method 'cancel'");
            target.mCancel = finder.castView(view, 2131625514, "field 'mCancel'");
            cancelView = view;
            // The debouncing listener drops rapid repeat clicks, so a double tap does not run the
            // target method twice.
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.cancel();
                }
            });
            view = finder.findRequiredView(source, 2131625515, "field 'mOk' and method 'confirm'");
            target.mOk = finder.castView(view, 2131625515, "field 'mOk'");
            okView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.confirm();
                }
            });

            // Pickers are only cast and stored here; YearsViewDialog sets their listeners itself.
            target.mYearsYear = finder.findRequiredViewAsType(source, 2131625516, "field 'mYearsYear'", NumberPickerView.class);
            target.mYearsMonth = finder.findRequiredViewAsType(source, 2131625517, "field 'mYearsMonth'", NumberPickerView.class);
            target.mYearsDaily = finder.findRequiredViewAsType(source, 2131625518, "field 'mYearsDaily'", NumberPickerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second call throws because the first one ends by clearing target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mCancel = null;

            target.mOk = null;

            target.mYearsYear = null;

            target.mYearsMonth = null;

            target.mYearsDaily = null;

            // Removing the listeners drops the anonymous classes' references to target.
            cancelView.setOnClickListener(null);
            cancelView = null;
            okView.setOnClickListener(null);
            okView = null;

            this.target = null;
        }
    }
}
