/*
 * Looks up the ad row's title, description and banner views in source by id and stores them in the
 * holder's fields, then returns an Unbinder that later clears those fields. Each call to bind
 * builds a new bindings object, which holds the target until unbind.
 */
package com.alretec.reader.adapter.user;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class RecommendAdapter$VHAd$$ViewBinder<T extends RecommendAdapter.VHAd> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new VHAdBindings<>(target, finder, source);
    }

    protected static class VHAdBindings<T extends RecommendAdapter.VHAd> implements Unbinder {
        protected T target;

        protected VHAdBindings(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup is required: a view that is missing or of another type fails here, and
            // the quoted field name appears in the error message.
            target.title = finder.findRequiredViewAsType(source, 2131624055, "field \'title\'", TextView.class);
            target.desc = finder.findRequiredViewAsType(source, 2131625304, "field \'desc\'", TextView.class);
            target.banner = finder.findRequiredViewAsType(source, 2131624678, "field \'banner\'", Base2345ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws, because the first one sets target to null.
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.title = null;
                target.desc = null;
                target.banner = null;
                this.target = null;
            }
        }
    }
}
