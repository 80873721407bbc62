/*
 * Butter Knife binder for TopicInteractionActivity. bind returns an unbinder that finds the
 * recycler_comment_list view in the source and assigns it to the activity's mList.
 */
package com.alretec.reader.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class TopicInteractionActivity$$ViewBinder<T extends TopicInteractionActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new TopicInteractionUnbinder<>(target, finder, source);
    }

    protected static class TopicInteractionUnbinder<T extends TopicInteractionActivity> implements Unbinder {
        protected T target;

        protected TopicInteractionUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.mList = finder.findRequiredViewAsType(source, R.id.recycler_comment_list, "field 'mList'", LoadMoreRecycerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws, because the first one nulled target.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mList = null;
            this.target = null;
        }
    }
}
