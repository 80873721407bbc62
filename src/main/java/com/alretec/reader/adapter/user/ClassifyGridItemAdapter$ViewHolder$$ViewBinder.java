/*
 * Attaches the four views of a ClassifyGridItemAdapter.ViewHolder and later clears them. bind
 * passes the work to GridItemViewHolderUnbinder. Its constructor fills layout, title, word and
 * image from the source by id, and unbind nulls them and drops the target.
 */
package com.alretec.reader.adapter.user;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class ClassifyGridItemAdapter$ViewHolder$$ViewBinder<T extends ClassifyGridItemAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new GridItemViewHolderUnbinder<>(target, finder, source);
    }

    protected static class GridItemViewHolderUnbinder<T extends ClassifyGridItemAdapter.ViewHolder>
            implements Unbinder {
        protected T target;

        protected GridItemViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup throws when the id is missing or the view's type does not match the
            // field, so a broken layout fails at bind time rather than when the view is first
            // used.
            target.layout = finder.findRequiredViewAsType(source, 2131624855, "field 'layout'", LinearLayout.class);
            target.title = finder.findRequiredViewAsType(source, 2131624055, "field 'title'", TextView.class);
            target.word = finder.findRequiredViewAsType(source, 2131624542, "field 'word'", TextView.class);
            target.image = finder.findRequiredViewAsType(source, 2131624051, "field 'image'", Base2345ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Throws when unbind is called a second time for the same binding.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.layout = null;
            target.title = null;
            target.word = null;
            target.image = null;

            this.target = null;
        }
    }
}
