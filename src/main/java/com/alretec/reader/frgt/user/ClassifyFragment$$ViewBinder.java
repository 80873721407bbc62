/*
 * Binds ClassifyFragment's views from a source view and releases them again. bind looks up the
 * swipe layout and the RecyclerView by id through the Finder and writes them into the fragment's
 * package-visible fields. It returns an unbinder that sets those fields to null.
 */
package com.alretec.reader.frgt.user;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;

public class ClassifyFragment$$ViewBinder<T extends ClassifyFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ClassifyViewUnbinder<>(target, finder, source);
    }

    /**
     * The unbinder keeps the fragment so that unbind can clear the same fields bind filled, and it
     * then drops its own reference to the fragment.
     */
    protected static class ClassifyViewUnbinder<T extends ClassifyFragment> implements Unbinder {
        protected T target;

        protected ClassifyViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType fails if the id is missing or the view has the wrong type,
            // and the quoted field name appears in that error.
            target.mSwipeView = finder.findRequiredViewAsType(source, R.id.swipeView, "field 'mSwipeView'", Base2345SwipeRefreshLayout.class);
            target.mListView = finder.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", RecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                // A second unbind call lands here, because the first call cleared target.
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mSwipeView = null;
                target.mListView = null;

                this.target = null;
            }
        }
    }
}
