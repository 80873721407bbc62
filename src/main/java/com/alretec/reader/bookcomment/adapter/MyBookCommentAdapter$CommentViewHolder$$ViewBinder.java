/*
 * Looks up the five views of a MyBookCommentAdapter comment row by id, stores them in the holder's
 * fields, and returns an Unbinder that sets those fields back to null. The lookups run in the
 * unbinder's constructor, so bind leaves every field filled. unbind may run only once after bind;
 * a second call throws.
 */
package com.alretec.reader.bookcomment.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextView;

public class MyBookCommentAdapter$CommentViewHolder$$ViewBinder<T extends MyBookCommentAdapter.CommentViewHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // A new unbinder per call, each tied to this one target.
        return new MyCommentViewUnbinder<>(target, finder, source);
    }

    /**
     * Simple unbinder
     */
    protected static class MyCommentViewUnbinder<T extends MyBookCommentAdapter.CommentViewHolder> implements Unbinder {

        protected T target;

        protected MyCommentViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // The quoted name goes into the error raised when the id is missing from source or the
            // view cannot be cast to the class.
            target.mComment = finder.findRequiredViewAsType(source, R.id.reader_comment, "field 'mComment'", DraweeTextView.class);
            target.mBookCover = finder.findRequiredViewAsType(source, R.id.book_cover, "field 'mBookCover'", Base2345ImageView.class);
            target.mBookName = finder.findRequiredViewAsType(source, R.id.book_name, "field 'mBookName'", TextView.class);
            target.mBookAuthor = finder.findRequiredViewAsType(source, R.id.book_author, "field 'mBookAuthor'", TextView.class);
            target.mCommentTime = finder.findRequiredViewAsType(source, R.id.comment_time, "field 'mCommentTime'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;

            // A null target shows the bindings were already cleared, so a repeated unbind fails
            // instead of doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mComment = null;
            target.mBookCover = null;
            target.mBookName = null;
            target.mBookAuthor = null;
            target.mCommentTime = null;

            this.target = null;
        }
    }
}
