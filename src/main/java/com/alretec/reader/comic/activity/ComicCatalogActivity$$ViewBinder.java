/*
 * Binds ComicCatalogActivity's swipe-refresh layout and chapter list fields by finding required
 * views in the source and casting them to their declared types. It returns an unbinder that holds
 * the target until unbind clears both fields. bind must run before the fields are used. unbind may
 * run only once.
 */
package com.alretec.reader.comic.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345SwipeRefreshLayout;

public class ComicCatalogActivity$$ViewBinder<T extends ComicCatalogActivity> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        return new ActivityUnbinder<>(target, finder, source);
    }

    protected static class ActivityUnbinder<T extends ComicCatalogActivity> implements Unbinder {
        protected T target;

        protected ActivityUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.swipeLy = finder.findRequiredViewAsType(source, 2131624136, "field 'swipeLy'", Base2345SwipeRefreshLayout.class);
            target.catalogList = finder.findRequiredViewAsType(source, 2131624206, "field 'catalogList'", RecyclerView.class);
        }

        @Override public void unbind() {
            T target = this.target;
            // A repeated unbind finds the target already released and throws instead of clearing
            // nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.swipeLy = null;
            target.catalogList = null;

            this.target = null;
        }
    }
}
