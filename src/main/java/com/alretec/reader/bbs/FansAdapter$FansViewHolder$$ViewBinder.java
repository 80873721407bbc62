/*
 * Wires the three views of a fans list row into a FansAdapter.FansViewHolder and clears them
 * again. bind returns an unbinder whose constructor looks up each view in source by id and
 * expected type and stores it on the holder. unbind later nulls those fields and the stored
 * target.
 */
package com.alretec.reader.bbs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;

public class FansAdapter$FansViewHolder$$ViewBinder<T extends FansAdapter.FansViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FansViewHolderUnbinder<>(target, finder, source);
    }

    protected static class FansViewHolderUnbinder<T extends FansAdapter.FansViewHolder> implements Unbinder {
        protected T target;

        protected FansViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType fails instead of returning null when the view is absent or of
            // another type, and the quoted field name is used in that error.
            target.mFansPhoto = finder.findRequiredViewAsType(source, R.id.id_fans_ic_fans_photo, "field 'mFansPhoto'", Base2345ImageView.class);
            target.mFansNickname = finder.findRequiredViewAsType(source, R.id.id_fans_nickname, "field 'mFansNickname'", TextView.class);
            target.mFansBio = finder.findRequiredViewAsType(source, R.id.id_fans_bio, "field 'mFansBio'", TextView.class);
        }

        @Override
        public void unbind() {
            // unbind can run only once, because target is nulled at its end and a second call
            // throws here.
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
