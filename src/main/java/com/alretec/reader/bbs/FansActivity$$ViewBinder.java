/*
 * Binds FansActivity's fan list and its empty-state layout from a source object and clears both on
 * unbind. bind creates FansActivityUnbinder, which looks up each view as a required view of the
 * given type and stores it on the target. unbind nulls the two fields and then the stored target,
 * so a second unbind throws.
 */
package com.alretec.reader.bbs;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class FansActivity$$ViewBinder<T extends FansActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new FansActivity$$ViewBinder.FansActivityUnbinder(target, finder, source);
    }

    protected static class FansActivityUnbinder<T extends FansActivity> implements Unbinder {
        protected T target;

        protected FansActivityUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.mRVFans = finder.findRequiredViewAsType(source, 2131624125, "field \'mRVFans\'", LoadMoreRecycerView.class);
            target.mLLNoRecordLayout = finder.findRequiredViewAsType(source, 2131624126, "field \'mLLNoRecordLayout\'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mRVFans = null;
                target.mLLNoRecordLayout = null;
                // Clearing the target last is what marks the bindings as released.
                this.target = null;
            }
        }
    }
}
