/*
 * Wires the three views of a follow list row into a FollowAdapter.FollowViewHolder and clears them
 * again. The unbinder's constructor looks up each view in source by the same numeric id that the
 * holder's @BindView annotations use, checking its type. unbind nulls the fields and the target.
 */
package com.alretec.reader.bbs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class FollowAdapter$FollowViewHolder$$ViewBinder<T extends FollowAdapter.FollowViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FollowViewHolderUnbinder<>(target, finder, source);
    }

    protected static class FollowViewHolderUnbinder<T extends FollowAdapter.FollowViewHolder> implements Unbinder {
        protected T target;

        protected FollowViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // A missing view, or one of another type, makes this lookup fail, and the quoted field
            // name appears in the error.
            target.mFansPhoto = finder.findRequiredViewAsType(source, 2131624941, "field 'mFansPhoto'", Base2345ImageView.class);
            target.mFansNickname = finder.findRequiredViewAsType(source, 2131624942, "field 'mFansNickname'", TextView.class);
            target.mFansBio = finder.findRequiredViewAsType(source, 2131624943, "field 'mFansBio'", TextView.class);
        }

        @Override
        public void unbind() {
            // A second unbind finds target already null and throws.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mFansPhoto = null;
                target.mFansNickname = null;
                target.mFansBio = null;
                target = null;
            }
        }
    }
}
