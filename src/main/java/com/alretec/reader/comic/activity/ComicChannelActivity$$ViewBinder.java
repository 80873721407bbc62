/*
 * Binds ComicChannelActivity's swipe-refresh layout and load-more list fields by finding required
 * views in the source and casting them to their declared types. The returned unbinder holds the
 * target until unbind nulls both fields and the target. A second unbind throws because the target
 * is already gone.
 */
package com.alretec.reader.comic.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class ComicChannelActivity$$ViewBinder<T extends ComicChannelActivity> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        return new ChannelActivityUnbinder<>(target, finder, source);
    }

    protected static class ChannelActivityUnbinder<T extends ComicChannelActivity> implements Unbinder {
        protected T target;

        protected ChannelActivityUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mSwipeView = finder.findRequiredViewAsType(source, 2131624136, "field 'mSwipeView'", Base2345SwipeRefreshLayout.class);
            target.mListView = finder.findRequiredViewAsType(source, 2131624135, "field 'mListView'", LoadMoreRecycerView.class);
        }

        @Override public void unbind() {
            T target = this.target;
            // Guards against a repeated unbind after the target was released.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mSwipeView = null;
            target.mListView = null;

            this.target = null;
        }
    }
}
