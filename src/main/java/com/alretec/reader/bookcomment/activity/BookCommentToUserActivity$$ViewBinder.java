/*
 * Looks up every view the comment-reply screen needs, stores each in the matching field of
 * BookCommentToUserActivity, and wires click listeners that forward taps to the activity's handler
 * methods. bind only creates a ViewUnbinder, whose constructor does all the lookups at once
 * against the given source through Finder. Clickable views are also kept in the unbinder's own
 * fields. unbind reverses the work by nulling the activity's fields and detaching each stored
 * listener, and it may run only once per bind.
 */
package com.alretec.reader.bookcomment.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextView;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

/**
 * Generic over the activity type, so subclasses of BookCommentToUserActivity get the same
 * bindings; the returned Unbinder is the only handle for clearing them again.
 */
public class BookCommentToUserActivity$$ViewBinder<T extends BookCommentToUserActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All binding happens inside the constructor, so by the time bind returns every field is
        // set or Finder has thrown.
        return new ViewUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target plus the eleven clickable views so unbind can reach them again; views bound
     * without a listener need no entry here, because clearing the target field is enough for them.
     */
    protected static class ViewUnbinder<T extends BookCommentToUserActivity> implements Unbinder {
        /**
         * Non-null from construction until unbind; unbind uses null here as its marker that the
         * bindings were already cleared.
         */
        protected T target;
        /**
         * Kept only so unbind can remove the listener set on this view; each of the view fields
         * below does the same for its own click target.
         */
        private View viewUserHeadPhoto;
        private View viewCommentLayout;
        private View viewBookCover;
        private View viewBookCommentNum;
        private View viewArrow;
        private View viewShowInputPop;
        private View viewReaderComment;
        private View viewCommentNum;
        private View viewShowSupportPop;
        private View viewReaderSupport;
        private View viewCommentSupportNum;

        /**
         * Each lookup passes Finder a description naming the field, and for clickable views also
         * the method; that text goes into the error Finder raises when the id is absent from
         * source or the view has another type. A failed lookup stops the constructor with the
         * earlier fields already assigned.
         */
        protected ViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType finds and casts in one call; it is used for views that only
            // need a field.
            target.mLLInfoShowLayout = (LinearLayout) finder.findRequiredViewAsType(source,
                    R.id
                            .activity_book_comment_show_layout, "field 'mLLInfoShowLayout'", LinearLayout.class);
            target.mLLHeaderViewLayout = (LinearLayout) finder.findRequiredViewAsType(source, R.id
                    .ll_header_view_layout, "field 'mLLHeaderViewLayout'", LinearLayout.class);
            // Clickable views use the two-step form: findRequiredView returns a plain View, which
            // is cast for the field and also kept uncast for the listener.
            View view = finder.findRequiredView(source, R.id.iv_reader_portrait,
                    "field 'mUserHeadPhoto' and method 'onClickHeadPhoto'");
            target.mUserHeadPhoto = (Base2345ImageView) finder.castView(view, R.id.iv_reader_portrait,
                    "field 'mUserHeadPhoto'");
            this.viewUserHeadPhoto = view;
            // DebouncingOnClickListener drops any further debounced click until the main thread
            // runs the re-enable step it posts after the first, so a fast double tap reaches the
            // handler once; the clicked view is passed on to onClickHeadPhoto.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClickHeadPhoto(p0);
                }
            });
            target.mTVIsAuthor = (TextView) finder.findRequiredViewAsType(source, R.id.tv_reader_is_author, "field " +
                    "'mTVIsAuthor'", TextView.class);
            target.mTVCommenterName = (TextView) finder.findRequiredViewAsType(source, R.id.tv_reader_name,
                    "field 'mTVCommenterName'", TextView.class);
            target.mTVIsVip = (TextView) finder.findRequiredViewAsType(source, R.id.tv_is_vip, "field 'mTVIsVip'",
                    TextView.class);
            target.mIVIsHotComment = (ImageView) finder.findRequiredViewAsType(source, R.id.iv_hot_comment,
                    "field 'mIVIsHotComment'", ImageView.class);
            target.mTVVipLevel = (TextView) finder.findRequiredViewAsType(source, R.id.tv_reader_honor_title, "field" +
                    " 'mTVVipLevel'", TextView.class);
            target.mTVHonourTitle = (TextView) finder.findRequiredViewAsType(source, R.id.tv_reader_honor_title_image,
                    "field 'mTVHonourTitle'", TextView.class);
            target.mTVTime = (TextView) finder.findRequiredViewAsType(source, R.id.tv_comment_time, "field " +
                    "'mTVTime'", TextView.class);
            target.mTVCommentContent = (DraweeTextView) finder.findRequiredViewAsType(source, R.id.tv_comment_content,
                    "field 'mTVCommentContent'", DraweeTextView.class);
            // This layout, the cover, the count and the arrow all route to goBookCommentActivity,
            // so a tap anywhere in the book row opens that book's comment list.
            view = finder.findRequiredView(source, R.id.ll_book_comment_layout,
                    "field 'mLLCommentLayout' and method 'goBookCommentActivity'");
            target.mLLCommentLayout = (LinearLayout) finder.castView(view, R.id.ll_book_comment_layout,
                    "field 'mLLCommentLayout'");
            this.viewCommentLayout = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goBookCommentActivity();
                }
            });
            view = finder.findRequiredView(source, R.id.iv_book_comment_cover,
                    "field 'mBookCover' and method 'goBookCommentActivity'");
            target.mBookCover = (Base2345ImageView) finder.castView(view, R.id.iv_book_comment_cover,
                    "field 'mBookCover'");
            this.viewBookCover = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goBookCommentActivity();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_book_comment_num,
                    "field 'mTVBookCommentNum' and method 'goBookCommentActivity'");
            target.mTVBookCommentNum = (TextView) finder.castView(view, R.id.tv_book_comment_num,
                    "field 'mTVBookCommentNum'");
            this.viewBookCommentNum = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goBookCommentActivity();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_book_commemt_arrow,
                    "field 'mTVArrow' and method 'goBookCommentActivity'");
            target.mTVArrow = (TextView) finder.castView(view, R.id.tv_book_commemt_arrow,
                    "field 'mTVArrow'");
            this.viewArrow = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.goBookCommentActivity();
                }
            });
            target.mTVToUserCommentNum = (TextView) finder.findRequiredViewAsType(source, R.id
                    .tv_book_comment_to_user_num, "field 'mTVToUserCommentNum'", TextView.class);
            target.mViewBookCommentList = (LoadMoreRecycerView) finder.findRequiredViewAsType(source, R.id
                    .book_comment_list, "field 'mViewBookCommentList'", LoadMoreRecycerView.class);
            target.mLLNoCommentLayout = (LinearLayout) finder.findRequiredViewAsType(source, R.id
                    .ll_no_comment_layout, "field 'mLLNoCommentLayout'", LinearLayout.class);
            // These three views share showCommentInputDialog, which ignores the clicked view.
            view = finder.findRequiredView(source, R.id.ll_show_input_pop,
                    "field 'mLLShowInputPop' and method 'showCommentInputDialog'");
            target.mLLShowInputPop = (LinearLayout) finder.castView(view, R.id.ll_show_input_pop,
                    "field 'mLLShowInputPop'");
            this.viewShowInputPop = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showCommentInputDialog();
                }
            });
            view = finder.findRequiredView(source, R.id.iv_reader_comment,
                    "field 'mIVReaderComment' and method 'showCommentInputDialog'");
            target.mIVReaderComment = (ImageView) finder.castView(view, R.id.iv_reader_comment,
                    "field 'mIVReaderComment'");
            this.viewReaderComment = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showCommentInputDialog();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_reader_comment_num,
                    "field 'mTVCommentNum' and method 'showCommentInputDialog'");
            target.mTVCommentNum = (TextView) finder.castView(view, R.id.tv_reader_comment_num,
                    "field 'mTVCommentNum'");
            this.viewCommentNum = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showCommentInputDialog();
                }
            });
            // This bar, the icon below it and the count further down all call commitSupport; the
            // animation image bound between them gets no listener.
            view = finder.findRequiredView(source, R.id.rl_reader_support_bar,
                    "field 'mRLShowSupportPop' and method 'commitSupport'");
            target.mRLShowSupportPop = (RelativeLayout) finder.castView(view, R.id
                    .rl_reader_support_bar, "field 'mRLShowSupportPop'");
            this.viewShowSupportPop = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.commitSupport();
                }
            });
            view = finder.findRequiredView(source, R.id.iv_reader_support,
                    "field 'mIVReaderSupport' and method 'commitSupport'");
            target.mIVReaderSupport = (ImageView) finder.castView(view, R.id.iv_reader_support,
                    "field 'mIVReaderSupport'");
            this.viewReaderSupport = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.commitSupport();
                }
            });
            // Only a field is bound here; the activity itself shows, scales and hides this image
            // when a like is applied locally.
            target.mIVReaderSupportThumbUpAnimation = (ImageView) finder.findRequiredViewAsType(source, R.id
                    .iv_reader_support_anim, "field 'mIVReaderSupportThumbUpAnimation'", ImageView
                    .class);
            view = finder.findRequiredView(source, R.id.tv_reader_support_num,
                    "field 'mTVCommentSupportNum' and method 'commitSupport'");
            target.mTVCommentSupportNum = (TextView) finder.castView(view, R.id
                    .tv_reader_support_num, "field 'mTVCommentSupportNum'");
            this.viewCommentSupportNum = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.commitSupport();
                }
            });
        }

        /**
         * Throws on a second call because target is nulled at the end, so callers must keep the
         * Unbinder from exactly one bind and use it once.
         */
        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                // Nulling every bound field drops the activity's references to the view tree; any
                // later use of these fields in the activity then fails fast instead of touching
                // detached views.
                target.mLLInfoShowLayout = null;
                target.mLLHeaderViewLayout = null;
                target.mUserHeadPhoto = null;
                target.mTVIsAuthor = null;
                target.mTVCommenterName = null;
                target.mTVIsVip = null;
                target.mIVIsHotComment = null;
                target.mTVVipLevel = null;
                target.mTVHonourTitle = null;
                target.mTVTime = null;
                target.mTVCommentContent = null;
                target.mLLCommentLayout = null;
                target.mBookCover = null;
                target.mTVBookCommentNum = null;
                target.mTVArrow = null;
                target.mTVToUserCommentNum = null;
                target.mViewBookCommentList = null;
                target.mLLNoCommentLayout = null;
                target.mLLShowInputPop = null;
                target.mIVReaderComment = null;
                target.mTVCommentNum = null;
                target.mRLShowSupportPop = null;
                target.mIVReaderSupport = null;
                target.mIVReaderSupportThumbUpAnimation = null;
                target.mTVCommentSupportNum = null;
                // Listeners are removed through the stored views, not through target, because the
                // target fields were just cleared; each anonymous listener captures target, so
                // leaving it attached would keep the activity reachable from the view.
                viewUserHeadPhoto.setOnClickListener(null);
                viewUserHeadPhoto = null;
                viewCommentLayout.setOnClickListener(null);
                viewCommentLayout = null;
                viewBookCover.setOnClickListener(null);
                viewBookCover = null;
                viewBookCommentNum.setOnClickListener(null);
                viewBookCommentNum = null;
                viewArrow.setOnClickListener(null);
                viewArrow = null;
                viewShowInputPop.setOnClickListener(null);
                viewShowInputPop = null;
                viewReaderComment.setOnClickListener(null);
                viewReaderComment = null;
                viewCommentNum.setOnClickListener(null);
                viewCommentNum = null;
                viewShowSupportPop.setOnClickListener(null);
                viewShowSupportPop = null;
                viewReaderSupport.setOnClickListener(null);
                viewReaderSupport = null;
                viewCommentSupportNum.setOnClickListener(null);
                viewCommentSupportNum = null;
                // Cleared last, so that the null check above marks this unbinder as spent.
                this.target = null;
            }
        }
    }
}
