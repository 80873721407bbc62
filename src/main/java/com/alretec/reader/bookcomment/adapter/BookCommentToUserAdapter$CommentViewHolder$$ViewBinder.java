/*
 * Looks up the nine views of a BookCommentToUserAdapter comment row by id, stores them in the
 * holder's fields, and returns an Unbinder that later sets those same fields back to null. bind
 * only creates the unbinder, and the lookups run in the unbinder's constructor, so every field is
 * filled by the time bind returns. unbind must follow bind and may run only once, because a second
 * call finds its target already null and throws.
 */
package com.alretec.reader.bookcomment.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextView;

public class BookCommentToUserAdapter$CommentViewHolder$$ViewBinder<T extends BookCommentToUserAdapter.CommentViewHolder>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Each call returns a new unbinder that holds this target, so every bind gets its own
        // unbind.
        return new CommentToUserViewUnbinder<>(target, finder, source);
    }

    /**
     * Simple unbinder
     */
    protected static class CommentToUserViewUnbinder<T extends BookCommentToUserAdapter.CommentViewHolder> implements Unbinder {

        /**
         * Holder whose fields were filled; unbind sets it to null, and that null is how a repeated
         * unbind is detected.
         */
        protected T target;

        protected CommentToUserViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType finds the id in source and casts the view to the given class;
            // the quoted field name goes into the error it raises when the view is missing or has
            // another type.
            target.reader_head_photo = finder.findRequiredViewAsType(source, R.id.reader_head_photo, "field 'reader_head_photo'", Base2345ImageView.class);
            target.reader_is_author = finder.findRequiredViewAsType(source, R.id.reader_is_author, "field 'reader_is_author'", TextView.class);
            target.reader_name = finder.findRequiredViewAsType(source, R.id.reader_name, "field 'reader_name'", TextView.class);
            target.reader_vip_level = finder.findRequiredViewAsType(source, R.id.reader_vip_level, "field 'reader_vip_level'", TextView.class);
            target.reader_honour_title = finder.findRequiredViewAsType(source, R.id.reader_honour_title, "field 'reader_honour_title'", TextView.class);
            target.reader_is_vip = finder.findRequiredViewAsType(source, R.id.reader_is_vip, "field 'reader_is_vip'", TextView.class);
            target.reader_comment_time = finder.findRequiredViewAsType(source, R.id.reader_comment_time, "field 'reader_comment_time'", TextView.class);
            target.reader_comment = finder.findRequiredViewAsType(source, R.id.reader_comment, "field 'reader_comment'", DraweeTextView.class);
            target.reader_from_comment = finder.findRequiredViewAsType(source, R.id.reader_from_comment, "field 'reader_from_comment'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;

            // A null target means unbind already ran, so a second call fails here instead of doing
            // nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.reader_head_photo = null;
            target.reader_is_author = null;
            target.reader_name = null;
            target.reader_vip_level = null;
            target.reader_honour_title = null;
            target.reader_is_vip = null;
            target.reader_comment_time = null;
            target.reader_comment = null;
            target.reader_from_comment = null;

            // Cleared last, after all fields, so the guard above trips on any later call.
            this.target = null;
        }
    }
}
