/*
 * Binds the three footer views of a FooterViewHolder by resource id, and clears them again later.
 * bind returns an unbinder that looks up the views in its constructor and keeps the holder until
 * unbind releases it.
 */
package com.alretec.reader.views.recyclerview;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretec.reader.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class LoadMoreRecycerView$AutoLoadAdapter$FooterViewHolder$$ViewBinder<T extends LoadMoreRecycerView.AutoLoadAdapter.FooterViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FooterViewHolderUnbinder<T>(target, finder, source);
    }

    protected static class FooterViewHolderUnbinder<T extends LoadMoreRecycerView.AutoLoadAdapter.FooterViewHolder> implements Unbinder {
        protected T target;

        protected FooterViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup searches source for the id. The quoted text names the field in
            // ButterKnife's error if that view is absent.
            target.footer = finder.findRequiredView(source, R.id.recycler_footer, "field 'footer'");
            target.textView = finder.findRequiredViewAsType(source, R.id.footer_prompt_text, "field 'textView'", TextView.class);
            target.progressBar = finder.findRequiredViewAsType(source, R.id.footer_progress, "field 'progressBar'", ProgressBar.class);
        }

        @Override
        public void unbind() {
            T viewHolder = target;
            // A second unbind finds target already null and throws, so each binding can be cleared
            // only once.
            if (null == target) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            viewHolder.footer = null;
            viewHolder.textView = null;
            viewHolder.progressBar = null;

            target = null;
        }
    }
}
