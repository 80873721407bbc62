/*
 * Wires one catalog row holder. It finds the row layout and the title, vip and chapter-number text
 * views in the source. It also attaches a debounced click listener to the row that forwards to the
 * holder's onClickItem. The unbinder keeps the row view so unbind can detach that listener and
 * clear every bound field. A second unbind throws.
 */
package com.alretec.reader.comic.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ComicCatalogActivity$CatalogAdapter$Viewholder$$ViewBinder<T extends ComicCatalogActivity.CatalogAdapter.Viewholder> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewholderUnbinder<>(target, finder, source);
    }

    protected static class ViewholderUnbinder<T extends ComicCatalogActivity.CatalogAdapter.Viewholder> implements Unbinder {
        protected T target;

        /**
         * Kept only so unbind can remove the click listener installed on the row.
         */
        private View chapterItemView;

        protected ViewholderUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // The row is looked up once as a plain View because it is both the chapter_item field
            // and the click target.
            view = finder.findRequiredView(source, 2131624697, "field 'chapter_item' and method 'onClickItem'");
            target.chapter_item = (RelativeLayout) finder.castView(view, 2131624697, "field 'chapter_item'");
            chapterItemView = view;
            // DebouncingOnClickListener suppresses rapid repeat taps before calling doClick, so a
            // quick double tap gives one onClickItem call.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View clicked) {
                    target.onClickItem(clicked);
                }
            });
            target.chapter_title = finder.findRequiredViewAsType(source, 2131624656, "field 'chapter_title'", TextView.class);
            target.vip_id = finder.findRequiredViewAsType(source, 2131624657, "field 'vip_id'", TextView.class);
            target.chapter_id = finder.findRequiredViewAsType(source, 2131624658, "field 'chapter_id'", TextView.class);
        }

        @Override public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.chapter_item = null;
            target.chapter_title = null;
            target.vip_id = null;
            target.chapter_id = null;

            // The listener captures target, so detaching it removes the row view's reference back
            // to the holder.
            chapterItemView.setOnClickListener(null);
            chapterItemView = null;

            this.target = null;
        }
    }
}
