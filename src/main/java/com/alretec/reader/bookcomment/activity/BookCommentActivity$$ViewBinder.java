/*
 * Wires a BookCommentActivity to the views in its layout and later undoes that wiring. bind passes
 * the activity and a root source to a BookCommentUnbinder. Its constructor looks up each required
 * view by id, casts it to the field's type and stores it straight into the activity's
 * package-visible fields. Three of those views also get click listeners: the cover calls
 * goBookDetail, the follow button calls followBook and the rating button calls
 * goBookCommentRating. The unbinder keeps its own references to these three views so unbind can
 * detach their listeners, and unbind may run only once per bind.
 */
package com.alretec.reader.bookcomment.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

public class BookCommentActivity$$ViewBinder<T extends BookCommentActivity> implements ViewBinder<T>
{
    @Override public Unbinder bind(final Finder finder, T target, Object source)
    {
        // Every call builds a new unbinder, so each bind has its own object to release.
        return new BookCommentUnbinder<>(target, finder, source);
    }

    protected static class BookCommentUnbinder<T extends BookCommentActivity> implements Unbinder
    {
        /**
         * Set until unbind runs; null afterwards marks the bindings as cleared, which is what the
         * guard in unbind checks.
         */
        protected T mTarget;

        /**
         * Held apart from the activity's fields because unbind nulls those fields first and still
         * needs these views to remove their listeners.
         */
        private View mBookCoverView;
        private View mFollowButtonView;
        private View mRatingButtonView;

        protected BookCommentUnbinder(final T target, final Finder finder, Object source)
        {
            this.mTarget = target;

            // findRequiredViewAsType throws an exception naming the quoted field if the id is
            // missing from source or the view has another type, so the layout must contain every
            // id bound here.
            target.mLLInfoShowLayout = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_linear_layout_info_show_layout, "field 'mLLInfoShowLayout'", LinearLayout.class);
            target.mLLHeaderViewLayout = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_linear_layout_header_view, "field 'mLLHeaderViewLayout'", LinearLayout.class);
            // The cover needs both a field and a click handler, so the view is found once as a
            // plain View and then cast for the field; the description names both uses for the
            // error message.
            View bookCoverView = finder.findRequiredView(source, R.id.fragment_book_comment_imageview_cover, "field 'mBookCover' and method 'goBookDetail'");
            target.mBookCover = finder.castView(bookCoverView, R.id.fragment_book_comment_imageview_cover, "field 'mBookCover'");
            mBookCoverView = bookCoverView;
            // DebouncingOnClickListener filters out repeated clicks that arrive before the
            // previous one has been handled, so a double tap opens the detail screen once.
            mBookCoverView.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    // Calls the final constructor parameter directly rather than mTarget, so the
                    // listener keeps reaching the activity until unbind removes it.
                    target.goBookDetail();
                }
            });

            target.mIVBookIsVIP = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_isvip, "field 'mIVBookIsVIP'", ImageView.class);
            target.mTVBookName = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_textview_bookname_header, "field 'mTVBookName'", TextView.class);
            target.mTVBookAuthor = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_book_auth, "field 'mTVBookAuthor'", TextView.class);
            target.mTVBookScore = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_score, "field 'mTVBookScore'", TextView.class);
            View followButtonView = finder.findRequiredView(source, R.id.fragment_book_comment_follow, "field 'mBTFollow' and method 'followBook'");
            target.mBTFollow = finder.castView(followButtonView, R.id.fragment_book_comment_follow, "field 'mBTFollow'");
            mFollowButtonView = followButtonView;
            mFollowButtonView.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    target.followBook();
                }
            });

            target.mTVBookCommentNum = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_commentnum, "field 'mTVBookCommentNum'", TextView.class);
            View ratingButtonView = finder.findRequiredView(source, R.id.fragment_book_comment_book_comment, "field 'mBTBookRating' and method 'goBookCommentRating'");
            target.mBTBookRating = finder.castView(ratingButtonView, R.id.fragment_book_comment_book_comment, "field 'mBTBookRating'");
            mRatingButtonView = ratingButtonView;
            mRatingButtonView.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    target.goBookCommentRating();
                }
            });

            target.mViewBookCommentList = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_list, "field 'mViewBookCommentList'", LoadMoreRecycerView.class);
            target.mLLNoCommentLayout = finder.findRequiredViewAsType(source, R.id.fragment_book_comment_linear_layout_no_comment_layout, "field 'mLLNoCommentLayout'", LinearLayout.class);
        }

        @Override public void unbind()
        {
            T target = this.mTarget;
            // A second unbind, or one after clearing, throws instead of doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // After this, any activity code that reads these fields gets null.
            target.mLLInfoShowLayout = null;
            target.mLLHeaderViewLayout = null;
            target.mBookCover = null;
            target.mIVBookIsVIP = null;
            target.mTVBookName = null;
            target.mTVBookAuthor = null;
            target.mTVBookScore = null;
            target.mBTFollow = null;
            target.mTVBookCommentNum = null;
            target.mBTBookRating = null;
            target.mViewBookCommentList = null;
            target.mLLNoCommentLayout = null;

            // Listeners are removed before the views are dropped because each listener holds the
            // activity as its target.
            mBookCoverView.setOnClickListener(null);
            mBookCoverView = null;
            mFollowButtonView.setOnClickListener(null);
            mFollowButtonView = null;
            mRatingButtonView.setOnClickListener(null);
            mRatingButtonView = null;

            // Cleared last, so a later unbind call hits the guard above.
            this.mTarget = null;
        }
    }
}
