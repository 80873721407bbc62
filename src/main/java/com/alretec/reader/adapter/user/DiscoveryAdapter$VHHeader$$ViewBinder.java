/*
 * Wires the header holder's banner field to the view with the discovery_banner id when bound, and
 * clears it again on unbind; bind must come before unbind, and a second unbind throws.
 */
package com.alretec.reader.adapter.user;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.banner.ConvenientBanner;

public class DiscoveryAdapter$VHHeader$$ViewBinder<T extends DiscoveryAdapter.VHHeader>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new HeaderBinding<>(target, finder, source);
    }

    protected static class HeaderBinding<T extends DiscoveryAdapter.VHHeader> implements Unbinder {

        protected T target;

        protected HeaderBinding(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType fails rather than returning null when the view is missing or
            // is not a ConvenientBanner, so banner is set once construction succeeds.
            target.banner = finder.findRequiredViewAsType(source, R.id.discovery_banner, "field 'banner'", ConvenientBanner.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.banner = null;

            this.target = null;
        }
    }
}
