/*
 * Connects a BookCommentRatingActivity to its rating bar, hint text, content editor and character
 * counter, and later clears them. The unbinder's constructor stores each required view directly in
 * the activity's fields and fails if an id is missing or has another type. unbind nulls those
 * fields and may run only once. No click listeners are bound here, so there is nothing to detach.
 */
package com.alretec.reader.bookcomment.activity;

import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class BookCommentRatingActivity$$ViewBinder<T extends BookCommentRatingActivity> implements ViewBinder<T>
{
    @Override public Unbinder bind(final Finder finder, T target, Object source)
    {
        return new RatingUnbinder<>(target, finder, source);
    }

    protected static class RatingUnbinder<T extends BookCommentRatingActivity> implements Unbinder
    {
        protected T mTarget;

        protected RatingUnbinder(T target, Finder finder, Object source)
        {
            this.mTarget = target;

            target.mRB = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_rating_bar, "field 'mRB'", RatingBar.class);
            target.mTVRemind = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_remind, "field 'mTVRemind'", TextView.class);
            target.mETContent = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_content, "field 'mETContent'", EditText.class);
            target.mTVContentNum = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_contentsize, "field 'mTVContentNum'", TextView.class);
        }

        @Override public void unbind()
        {
            T target = this.mTarget;
            // A repeat unbind throws because mTarget is nulled at the end of the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mRB = null;
            target.mTVRemind = null;
            target.mETContent = null;
            target.mTVContentNum = null;

            this.mTarget = null;
        }
    }
}
