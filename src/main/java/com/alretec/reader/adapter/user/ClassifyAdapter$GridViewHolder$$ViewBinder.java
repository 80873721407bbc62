/*
 * Attaches the five views of a ClassifyAdapter.GridViewHolder to its fields and later clears them.
 * bind passes the finder, target and source to GridViewHolderUnbinder. Its constructor looks up
 * each view in the source by resource id and stores it on the target. unbind nulls the same fields
 * and drops the target, so it can succeed only once for each bind.
 */
package com.alretec.reader.adapter.user;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ClassifyAdapter$GridViewHolder$$ViewBinder<T extends ClassifyAdapter.GridViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new GridViewHolderUnbinder<>(target, finder, source);
    }

    /**
     * Keeps the target so that unbind can reach the same holder whose fields the constructor
     * filled.
     */
    protected static class GridViewHolderUnbinder<T extends ClassifyAdapter.GridViewHolder>
            implements Unbinder {
        protected T target;

        protected GridViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Every lookup is required: findRequiredViewAsType throws instead of leaving a field
            // null when an id is missing or the view has another type, so the layout must keep all
            // five ids.
            target.classify_layout = finder.findRequiredViewAsType(source, 2131624852, "field 'classify_layout'", LinearLayout.class);
            target.icon = finder.findRequiredViewAsType(source, 2131624054, "field 'icon'", ImageView.class);
            target.classify = finder.findRequiredViewAsType(source, 2131624853, "field 'classify'", TextView.class);
            target.more = finder.findRequiredViewAsType(source, 2131624681, "field 'more'", LinearLayout.class);
            target.gridView = finder.findRequiredViewAsType(source, 2131624854, "field 'gridView'", RecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds the target already nulled and throws here, so no field is
            // touched twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.classify_layout = null;
            target.icon = null;
            target.classify = null;
            target.more = null;
            target.gridView = null;

            this.target = null;
        }
    }
}
