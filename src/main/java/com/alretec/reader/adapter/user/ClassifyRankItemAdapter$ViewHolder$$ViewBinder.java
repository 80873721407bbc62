/*
 * Attaches the three views of a ClassifyRankItemAdapter.ViewHolder and later clears them. bind
 * hands the work to RankItemViewHolderUnbinder. Its constructor fills rank_layout, rank_title and
 * rank_image_view by id, and unbind nulls all three and drops the target.
 */
package com.alretec.reader.adapter.user;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class ClassifyRankItemAdapter$ViewHolder$$ViewBinder<T extends ClassifyRankItemAdapter.ViewHolder>
        implements
        ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new RankItemViewHolderUnbinder<>(target, finder, source);
    }

    protected static class RankItemViewHolderUnbinder<T extends ClassifyRankItemAdapter.ViewHolder>
            implements
            Unbinder {
        protected T target;

        protected RankItemViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup is required and throws when an id is missing or holds a view of another
            // type.
            target.rank_layout = finder.findRequiredViewAsType(source, 2131624857, "field 'rank_layout'", LinearLayout.class);
            target.rank_title = finder.findRequiredViewAsType(source, 2131624858, "field 'rank_title'", TextView.class);
            target.rank_image_view = finder.findRequiredViewAsType(source, 2131624859, "field 'rank_image_view'",
                    Base2345ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Throws when unbind is called again for a binding that is already cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.rank_layout = null;
            target.rank_title = null;
            target.rank_image_view = null;

            this.target = null;
        }
    }
}
