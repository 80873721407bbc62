/*
 * Attaches ComicAddDownloadFragment's four views and two click handlers from an inflated layout,
 * and detaches them again. bind returns a Binding whose constructor finds each view by id, stores
 * it on the fragment, and sends clicks on the select-all and download buttons to selectOrCancel
 * and download. unbind undoes all of this and can run only once per Binding.
 */
package com.alretec.reader.comic.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class ComicAddDownloadFragment$$ViewBinder<T extends ComicAddDownloadFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Each call builds a new Binding, so the caller must keep the returned Unbinder to release
        // exactly these views later.
        return new Binding<>(target, finder, source);
    }

    protected static class Binding<T extends ComicAddDownloadFragment> implements Unbinder {
        protected T target;

        /**
         * Kept only so unbind can remove the select-all click listener; view2131624862 does the
         * same for the download button.
         */
        private View view2131624861;

        private View view2131624862;

        protected Binding(final T target, Finder finder, Object source) {
            this.target = target;

            // The required lookups throw when source has no view with the id, so a layout without
            // these ids fails during binding rather than leaving a null field.
            target.mGridView = finder.findRequiredViewAsType(source, R.id.comic_add_download_gridView, "field 'mGridView'", RecyclerView.class);
            View view;
            view = finder.findRequiredView(source, R.id.comic_add_download_select_all, "field 'mSelectButton' and method 'selectOrCancel'");
            target.mSelectButton = finder.castView(view, R.id.comic_add_download_select_all, "field 'mSelectButton'");
            view2131624861 = view;
            // DebouncingOnClickListener drops a click that comes right after another one, so a
            // quick double tap calls selectOrCancel only once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.selectOrCancel();
                }
            });
            view = finder.findRequiredView(source, R.id.comic_add_download_btn, "field 'mDownloadButton' and method 'download'");
            target.mDownloadButton = finder.castView(view, R.id.comic_add_download_btn, "field 'mDownloadButton'");
            view2131624862 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.download();
                }
            });
            target.mInfo = finder.findRequiredViewAsType(source, R.id.comic_add_download_etfb_boot, "field 'mInfo'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind fails here instead of acting on fields that are already null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mGridView = null;
            target.mSelectButton = null;
            target.mDownloadButton = null;
            target.mInfo = null;

            view2131624861.setOnClickListener(null);
            view2131624861 = null;
            view2131624862.setOnClickListener(null);
            view2131624862 = null;

            this.target = null;
        }
    }
}
