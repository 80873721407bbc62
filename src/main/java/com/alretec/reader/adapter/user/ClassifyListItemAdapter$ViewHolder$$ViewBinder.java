/*
 * Attaches the single image view of a ClassifyListItemAdapter.ViewHolder and later clears it. bind
 * hands the work to ListItemViewHolderUnbinder. Its constructor stores the view found by id, and
 * unbind nulls it and drops the target.
 */
package com.alretec.reader.adapter.user;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class ClassifyListItemAdapter$ViewHolder$$ViewBinder<T extends ClassifyListItemAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ListItemViewHolderUnbinder<>(target, finder, source);
    }

    protected static class ListItemViewHolderUnbinder<T extends ClassifyListItemAdapter.ViewHolder>
            implements
            Unbinder {
        protected T target;

        protected ListItemViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // The required lookup throws if the id is missing or is not the expected image view
            // type.
            target.image = finder.findRequiredViewAsType(source, 2131624051, "field 'image'", Base2345ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Throws when unbind runs again after the target has been cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.image = null;

            this.target = null;
        }
    }
}
