/*
 * Looks up the four views of a discovery list row (icon, title, description, reminder icon) in the
 * bound source and stores them on the item holder, then nulls all four on unbind. The binding
 * keeps its target only until unbind; after that, another unbind throws.
 */
package com.alretec.reader.adapter.user;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;

public class DiscoveryAdapter$VHItem$$ViewBinder<T extends DiscoveryAdapter.VHItem>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ItemBinding<>(target, finder, source);
    }

    protected static class ItemBinding<T extends DiscoveryAdapter.VHItem> implements Unbinder {
        protected T target;

        protected ItemBinding(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup is required, so a row layout missing any of these ids stops binding here
            // instead of leaving a null field.
            target.icon = finder.findRequiredViewAsType(source, R.id.discovery_icon, "field 'icon'", Base2345ImageView.class);
            target.title = finder.findRequiredViewAsType(source, R.id.discovery_title, "field 'title'", TextView.class);
            target.desc = finder.findRequiredViewAsType(source, R.id.discovery_desc, "field 'desc'", TextView.class);
            target.activity_remind_icon = finder.findRequiredViewAsType(source, R.id.activity_remind_icon, "field 'activity_remind_icon'", Base2345ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.icon = null;
            target.title = null;
            target.desc = null;
            target.activity_remind_icon = null;

            // Dropping the target marks this binding as used up, which is what the null check
            // above detects.
            this.target = null;
        }
    }
}
