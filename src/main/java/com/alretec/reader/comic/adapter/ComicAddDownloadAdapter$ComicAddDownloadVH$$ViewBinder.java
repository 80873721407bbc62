/*
 * Binds the chapter-number and free-label TextViews of a chapter cell's view holder by resource
 * id, and returns an Unbinder that clears them again. bind only constructs ViewHolderUnbinder, and
 * that constructor does the lookups. unbind nulls both fields and drops its target, so a second
 * unbind call throws.
 */
package com.alretec.reader.comic.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class ComicAddDownloadAdapter$ComicAddDownloadVH$$ViewBinder<T extends ComicAddDownloadAdapter.ComicAddDownloadVH> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewHolderUnbinder<>(target, finder, source);
    }

    protected static class ViewHolderUnbinder<T extends ComicAddDownloadAdapter.ComicAddDownloadVH> implements Unbinder {
        protected T target;

        protected ViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // The quoted text names the field being bound and is handed to the finder together
            // with the id and the expected view type.
            target.chapter_name = finder.findRequiredViewAsType(source, R.id.chapter_name, "field 'chapter_name'", TextView.class);
            target.free = finder.findRequiredViewAsType(source, R.id.free, "field 'free'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // The target is cleared at the end of the first unbind, so calling unbind again
            // reaches this throw.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.chapter_name = null;
            target.free = null;
            this.target = null;
        }
    }
}
