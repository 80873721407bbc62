/*
 * Wires the follow list and the empty-state layout of FollowUserActivity onto its fields and
 * clears them later. The unbinder's constructor looks up both views in source by id and type, and
 * it fails if either is missing. unbind nulls both fields and the target, so a second unbind
 * throws.
 */
package com.alretec.reader.bbs;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class FollowUserActivity$$ViewBinder<T extends FollowUserActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FollowUserActivityUnbinder<>(target, finder, source);
    }

    protected static class FollowUserActivityUnbinder<T extends FollowUserActivity> implements Unbinder {
        protected T target;

        protected FollowUserActivityUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.mRVFollow = finder.findRequiredViewAsType(source, R.id.id_FollowList_rv_list, "field 'mRVFollow'", LoadMoreRecycerView.class);
            target.mLLNoRecordLayout = finder.findRequiredViewAsType(source, R.id.id_LL_not_record_layout, "field 'mLLNoRecordLayout'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                // target is nulled last, after both view fields are cleared, which lets the check
                // above catch repeated calls.
                target.mRVFollow = null;
                target.mLLNoRecordLayout = null;
                target = null;
            }
        }
    }
}
