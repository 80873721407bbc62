/*
 * Attaches the single RecyclerView field of a ClassifyAdapter.RankGridViewHolder and later clears
 * it. bind hands the work to RankGridViewHolderUnbinder. Its constructor stores the view found by
 * id on the target, and unbind nulls that field and forgets the target.
 */
package com.alretec.reader.adapter.user;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ClassifyAdapter$RankGridViewHolder$$ViewBinder<T extends ClassifyAdapter.RankGridViewHolder> implements
        ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new RankGridViewHolderUnbinder<>(target, finder, source);
    }

    protected static class RankGridViewHolderUnbinder<T extends ClassifyAdapter.RankGridViewHolder>
            implements Unbinder {
        protected T target;

        protected RankGridViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // The required lookup throws if the layout lacks this id or holds another view type
            // there.
            target.rankGridView = finder.findRequiredViewAsType(source, 2131624856, "field 'rankGridView'", RecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Throws when unbind runs again after the target has already been cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.rankGridView = null;

            this.target = null;
        }
    }
}
