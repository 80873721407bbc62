/*
 * Connects BindPhoneActivity's nickname text view to the activity. The constructor finds the view,
 * assigns it to mTVFirstTimeModifyNick and routes taps through a debouncing listener to
 * goMyUserEditInfo. unbind undoes both and clears the target.
 */
package com.alretec.reader.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class BindPhoneActivity$$ViewBinder<T extends BindPhoneActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new UnbinderHolder<>(target, finder, source);
    }

    protected static class UnbinderHolder<T extends BindPhoneActivity> implements Unbinder {
        protected T target;

        /**
         * The bound view is kept here so unbind can detach its click listener after the target's
         * field has been cleared.
         */
        private View view;

        protected UnbinderHolder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // findRequiredView fails with an exception naming this field and method if the id is
            // absent from the layout, so binding never leaves the field null.
            view = finder.findRequiredView(source, R.id.tv_first_time_modify_nick, "field 'mTVFirstTimeModifyNick' and method 'goMyUserEditInfo'");
            target.mTVFirstTimeModifyNick = finder.castView(view, R.id.tv_first_time_modify_nick, "field 'mTVFirstTimeModifyNick'");
            this.view = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.goMyUserEditInfo();
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds target already null and throws, so each holder can be unbound
            // only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mTVFirstTimeModifyNick = null;

            view.setOnClickListener(null);
            this.view = null;

            this.target = null;
        }
    }
}
