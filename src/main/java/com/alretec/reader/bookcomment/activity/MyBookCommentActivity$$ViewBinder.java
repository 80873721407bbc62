/*
 * Wires the activity's comment list. bind() returns an unbinder whose constructor finds the
 * required view by id in the source and stores it, cast to its class, in the target's field.
 * unbind() nulls that field and drops the target, so a second unbind() throws
 * IllegalStateException.
 */
package com.alretec.reader.bookcomment.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class MyBookCommentActivity$$ViewBinder<T extends MyBookCommentActivity>
		implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new ActivityUnbinder<T>(target, finder, source);
	}

	protected static class ActivityUnbinder<T extends MyBookCommentActivity>
			implements Unbinder {
		protected T target;

		protected ActivityUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			target.mViewBookCommentList = finder.findRequiredViewAsType(source, R.id.mViewBookCommentList, "field 'mViewBookCommentList'", LoadMoreRecycerView.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.mViewBookCommentList = null;

			this.target = null;
		}
	}
}
