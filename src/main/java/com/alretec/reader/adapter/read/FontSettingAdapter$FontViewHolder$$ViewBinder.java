/*
 * Attaches and detaches the four views of a font-list row holder. bind looks each view up by
 * resource id through the Finder and assigns it to the matching holder field, and unbind sets
 * those fields back to null. Each unbinder can be cleared only once; a second unbind throws
 * IllegalStateException.
 */
package com.alretec.reader.adapter.read;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class FontSettingAdapter$FontViewHolder$$ViewBinder<T extends FontSettingAdapter.FontViewHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FontViewHolderUnbinder<>(target, finder, source);
    }

    protected static class FontViewHolderUnbinder<T extends FontSettingAdapter.FontViewHolder>
            implements Unbinder {
        protected T target;


        protected FontViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // A required lookup, with the quoted field name used to describe the failure when the
            // view is missing or has another type.
            target.icon = finder.findRequiredViewAsType(source, 2131624839, "field \'icon\'", Base2345ImageView.class);
            target.name = finder.findRequiredViewAsType(source, 2131624840, "field \'name\'", TextView.class);
            target.size = finder.findRequiredViewAsType(source, 2131624841, "field \'size\'", TextView.class);
            target.btn = finder.findRequiredViewAsType(source, 2131624842, "field \'btn\'", TextView.class);
        }

        @Override
        public void unbind() {
            // The target is copied to a local first, so the null check and the clearing below act
            // on one value.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.icon = null;
            target.name = null;
            target.size = null;
            target.btn = null;

            // Clearing the target marks this unbinder as used, which makes any later unbind call
            // throw.
            this.target = null;
        }
    }
}
