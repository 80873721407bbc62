/*
 * Binds the fourteen views of one book comment row into a CommentViewHolder and clears them again.
 * bind() returns an unbinder whose constructor looks up each view by id in the source and stores
 * it, cast to the field's declared type, in the holder. unbind() sets those same fields and its
 * own target reference to null. Calling it a second time throws because the target is already
 * gone.
 */
package com.alretec.reader.bookcomment.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextView;

public class BookCommentAdapter$CommentViewHolder$$ViewBinder<T extends BookCommentAdapter.CommentViewHolder>
		implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new CommentViewHolderUnbinder<T>(target, finder, source);
	}

	protected static class CommentViewHolderUnbinder<T extends BookCommentAdapter.CommentViewHolder>
			implements Unbinder {
		protected T target;

		/**
		 * findRequiredViewAsType fails, naming the quoted field in its message, if an id is absent
		 * from the row layout or the view is of the wrong class. The ids and types here must
		 * therefore match the inflated row and the holder's field types.
		 */
		protected CommentViewHolderUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			target.reader_head_photo = finder.findRequiredViewAsType(source, R.id.reader_head_photo, "field 'reader_head_photo'", Base2345ImageView.class);
			target.reader_head_vip = finder.findRequiredViewAsType(source, R.id.reader_head_vip, "field 'reader_head_vip'", TextView.class);
			target.reader_head_name = finder.findRequiredViewAsType(source, R.id.reader_head_name, "field 'reader_head_name'", TextView.class);
			target.reader_head_vip_level = finder.findRequiredViewAsType(source, R.id.reader_head_vip_level, "field 'reader_head_vip_level'", TextView.class);
			target.reader_head_honour_title = finder.findRequiredViewAsType(source, R.id.reader_head_honour_title, "field 'reader_head_honour_title'", TextView.class);
			target.reader_head_comment_time = finder.findRequiredViewAsType(source, R.id.reader_head_comment_time, "field 'reader_head_comment_time'", TextView.class);
			target.reader_head_is_hot_comment = finder.findRequiredViewAsType(source, R.id.reader_head_is_hot_comment, "field 'reader_head_is_hot_comment'", ImageView.class);
			// The comment body is a DraweeTextView so the adapter can render it through
			// DraweeTextRenderer.
			target.reader_comment = finder.findRequiredViewAsType(source, R.id.reader_comment, "field 'reader_comment'", DraweeTextView.class);
			target.support_layout = finder.findRequiredViewAsType(source, R.id.support_layout, "field 'support_layout'", LinearLayout.class);
			target.reader_is_support = finder.findRequiredViewAsType(source, R.id.reader_is_support, "field 'reader_is_support'", ImageView.class);
			// Overlay image for the thumb-up animation; the adapter makes it visible only while
			// that animation runs.
			target.ivThumbUpAnimation = finder.findRequiredViewAsType(source, R.id.ivThumbUpAnimation, "field 'ivThumbUpAnimation'", ImageView.class);
			target.reader_support_num = finder.findRequiredViewAsType(source, R.id.reader_support_num, "field 'reader_support_num'", TextView.class);
			target.reader_comment_icon = finder.findRequiredViewAsType(source, R.id.reader_comment_icon, "field 'reader_comment_icon'", ImageView.class);
			target.reader_comment_num = finder.findRequiredViewAsType(source, R.id.reader_comment_num, "field 'reader_comment_num'", TextView.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			// Guards against a double unbind, because target is null after the first call.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.reader_head_photo = null;
			target.reader_head_vip = null;
			target.reader_head_name = null;
			target.reader_head_vip_level = null;
			target.reader_head_honour_title = null;
			target.reader_head_comment_time = null;
			target.reader_head_is_hot_comment = null;
			target.reader_comment = null;
			target.support_layout = null;
			target.reader_is_support = null;
			target.ivThumbUpAnimation = null;
			target.reader_support_num = null;
			target.reader_comment_icon = null;
			target.reader_comment_num = null;

			// Dropping the reference keeps this unbinder from holding the holder after clearing.
			this.target = null;
		}
	}
}
