/*
 * Binds DiscoveryFragment's RecyclerView and swipe layout from a source view through the Finder,
 * and returns an unbinder that clears them. The fields are written directly, so they must stay
 * non-private in the fragment.
 */
package com.alretec.reader.frgt.user;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;

public class DiscoveryFragment$$ViewBinder<T extends DiscoveryFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new DiscoveryViewUnbinder<>(target, finder, source);
    }

    /**
     * The unbinder holds the target until unbind. After that it keeps nothing, so the second call
     * is rejected.
     */
    protected static class DiscoveryViewUnbinder<T extends DiscoveryFragment> implements Unbinder {
        protected T target;

        protected DiscoveryViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // A missing id or a view of another type makes this required lookup fail, and the
            // quoted field name is included in the error.
            target.mListView = finder.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", RecyclerView.class);
            target.mSwipeView = finder.findRequiredViewAsType(source, R.id.swipeView, "field 'mSwipeView'", Base2345SwipeRefreshLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                // Reached when unbind is called after the bindings were already cleared.
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mListView = null;
                target.mSwipeView = null;

                this.target = null;
            }
        }
    }
}
