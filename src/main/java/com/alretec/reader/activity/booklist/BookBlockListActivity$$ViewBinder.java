/*
 * Binds the list view of BookBlockListActivity into its mList field and returns an Unbinder that
 * clears it again. bind creates the holder, and the holder's constructor does the lookup at once.
 * findRequiredViewAsType fails at bind time if the view is absent or of another type.
 */
package com.alretec.reader.activity.booklist;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class BookBlockListActivity$$ViewBinder<T extends BookBlockListActivity> implements ViewBinder<T> {

    protected static class BookBlockListBindingHolder<T extends BookBlockListActivity> implements Unbinder {
        protected T activity;

        protected BookBlockListBindingHolder(T target, Finder finder, Object source) {
            this.activity = target;
            target.mList = finder.findRequiredViewAsType(source, 2131624135, "field 'mList'", LoadMoreRecycerView.class);
        }

        @Override
        public void unbind() {
            T target = this.activity;
            // Throws on a second call, because the first call nulls activity. Clearing mList stops
            // the activity from holding the view after unbinding.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mList = null;
            this.activity = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new BookBlockListBindingHolder<>(target, finder, source);
    }
}
