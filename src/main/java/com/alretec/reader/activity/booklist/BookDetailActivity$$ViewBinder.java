/*
 * Looks up each view of the book detail page in the given source, stores it in its field on the
 * activity and attaches click listeners that call the activity's handlers. bind returns a
 * BookDetailUnbinder that does all of this in its constructor and remembers the target and every
 * view it gave a listener. unbind later nulls the fields, takes the listeners off those views and
 * forgets the target. Every lookup is required, so a view missing from the layout makes binding
 * fail, and unbind may run only once.
 */
package com.alretec.reader.activity.booklist;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.TitleBarView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the views of the book detail page and wires its click handlers; unbind() clears both.
 */
public class BookDetailActivity$$ViewBinder<T extends BookDetailActivity> implements ViewBinder<T> {
    /**
     * All bindings are made while this unbinder is constructed; the caller keeps the result to
     * undo them with unbind.
     */
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new BookDetailUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target until unbind, so one call can undo every binding made in the constructor.
     */
    protected static class BookDetailUnbinder<T extends BookDetailActivity> implements Unbinder {
        /**
         * Null after unbind; a second unbind sees this and throws.
         */
        protected T target;
        /**
         * Every view given a listener through listen, in binding order; unbind walks this list to
         * remove them.
         */
        private final List<View> clickViews = new ArrayList<>();

        /**
         * Fields are filled in layout order. A view that is both a field and a click source is
         * fetched once with findRequiredView, cast into its field and then passed to listen, so
         * the field and the listener share one lookup.
         */
        protected BookDetailUnbinder(final T target, final Finder finder, Object source) {
            this.target = target;
            // Reused for each view that needs both a field and a listener.
            View view;
            // findRequiredViewAsType finds and casts in one step; the quoted text only names the
            // field in the message thrown when the view is missing or of another type.
            target.title_bar = finder.findRequiredViewAsType(source, R.id.tb_title_bar, "field 'title_bar'", TitleBarView.class);
            target.header_info = finder.findRequiredViewAsType(source, R.id.book_div_header, "field 'header_info'", LinearLayout.class);
            target.nested_scroll_view = finder.findRequiredViewAsType(source, R.id.nsv_bookinfo, "field 'nested_scroll_view'", NestedScrollView.class);
            // The description names both the field and the handler, since a missing view breaks
            // both bindings.
            view = finder.findRequiredView(source, R.id.ib_book_detail_header_blur_exit_btn, "field 'blur_exit_btn' and method 'exit'");
            // castView takes its type from the field it is assigned to.
            target.blur_exit_btn = finder.castView(view, R.id.ib_book_detail_header_blur_exit_btn, "field 'blur_exit_btn'");
            listen(view, target, R.id.ib_book_detail_header_blur_exit_btn);
            target.blur_mask = finder.findRequiredViewAsType(source, R.id.iv_blur_bg, "field 'blur_mask'", ImageView.class);
            // Looked up by a raw numeric id; like every other lookup here it must exist in the
            // layout.
            target.blur_view = finder.findRequiredViewAsType(source, 2131624169, "field 'blur_view'", SimpleDraweeView.class);
            target.blur_bg = finder.findRequiredViewAsType(source, R.id.ll_blur_bg, "field 'blur_bg'", LinearLayout.class);
            view = finder.findRequiredView(source, R.id.free_read, "field 'free_read' and method 'freeRead'");
            target.free_read = finder.castView(view, R.id.free_read, "field 'free_read'");
            listen(view, target, R.id.free_read);
            view = finder.findRequiredView(source, R.id.download_to_shelf, "field 'download_to_shelf' and method 'downloadToShelf'");
            target.download_to_shelf = finder.castView(view, R.id.download_to_shelf, "field 'download_to_shelf'");
            listen(view, target, R.id.download_to_shelf);
            target.book_cover = finder.findRequiredViewAsType(source, R.id.book_cover, "field 'book_cover'", Base2345ImageView.class);
            target.book_vip = finder.findRequiredViewAsType(source, R.id.book_cover_vip, "field 'book_vip'", ImageView.class);
            target.book_title = finder.findRequiredViewAsType(source, R.id.book_title, "field 'book_title'", TextView.class);
            target.book_score = finder.findRequiredViewAsType(source, R.id.score, "field 'book_score'", TextView.class);
            target.book_status = finder.findRequiredViewAsType(source, R.id.status, "field 'book_status'", TextView.class);
            target.book_author = finder.findRequiredViewAsType(source, R.id.author, "field 'book_author'", TextView.class);
            target.book_classify = finder.findRequiredViewAsType(source, R.id.classify, "field 'book_classify'", TextView.class);
            target.book_word_or_price = finder.findRequiredViewAsType(source, R.id.word_or_price, "field 'book_word_or_price'", TextView.class);
            target.mLatestChapter = finder.findRequiredViewAsType(source, R.id.tv_book_latest_chapter, "field 'mLatestChapter'", TextView.class);
            // Whatever this button shows, its taps go to goShareBook, which takes no argument.
            view = finder.findRequiredView(source, R.id.ib_share_or_comic_download, "field 'mIBShareOrComicDownload' and method 'goShareBook'");
            target.mIBShareOrComicDownload = finder.castView(view, R.id.ib_share_or_comic_download, "field 'mIBShareOrComicDownload'");
            listen(view, target, R.id.ib_share_or_comic_download);
            target.book_desc_layout = finder.findRequiredViewAsType(source, R.id.rl_description, "field 'book_desc_layout'", RelativeLayout.class);
            // The description text itself is the tap target for expandDesc; the expand margin,
            // mask, layout and icon below are only fields.
            view = finder.findRequiredView(source, R.id.tv_description, "field 'book_desc' and method 'expandDesc'");
            target.book_desc = finder.castView(view, R.id.tv_description, "field 'book_desc'");
            listen(view, target, R.id.tv_description);
            target.book_desc_expand_margin = finder.findRequiredViewAsType(source, R.id.ll_desc_expand_margin, "field 'book_desc_expand_margin'", LinearLayout.class);
            target.book_desc_expand_mask = finder.findRequiredViewAsType(source, R.id.iv_desc_expand_mask, "field 'book_desc_expand_mask'", ImageView.class);
            target.book_desc_expand_layout = finder.findRequiredViewAsType(source, R.id.ll_desc_expand_layout, "field 'book_desc_expand_layout'", LinearLayout.class);
            target.book_desc_expand_icon = finder.findRequiredViewAsType(source, R.id.iv_desc_expand_icon, "field 'book_desc_expand_icon'", ImageView.class);
            view = finder.findRequiredView(source, R.id.ll_chapterlist_entry, "field 'chapterlist_entry' and method 'openChapterList'");
            target.chapterlist_entry = finder.castView(view, R.id.ll_chapterlist_entry, "field 'chapterlist_entry'");
            listen(view, target, R.id.ll_chapterlist_entry);
            target.chapterlist_total = finder.findRequiredViewAsType(source, R.id.chapterlist_total, "field 'chapterlist_total'", TextView.class);
            target.chapterlist_update_time = finder.findRequiredViewAsType(source, R.id.chapterlist_update_time, "field 'chapterlist_update_time'", TextView.class);
            target.lastest_chapter_layout = finder.findRequiredViewAsType(source, R.id.ll_latest_chapter_layout, "field 'lastest_chapter_layout'", LinearLayout.class);
            target.lastest_chapter_name = finder.findRequiredViewAsType(source, R.id.latest_chapter_name, "field 'lastest_chapter_name'", TextView.class);
            view = finder.findRequiredView(source, R.id.ll_openvip_entry, "field 'openvip_entry' and method 'openVIP'");
            target.openvip_entry = finder.castView(view, R.id.ll_openvip_entry, "field 'openvip_entry'");
            listen(view, target, R.id.ll_openvip_entry);
            target.open_vip_text = finder.findRequiredViewAsType(source, R.id.tv_open_vip, "field 'open_vip_text'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_publish_comment, "field 'publish_comment' and method 'goBookCommentRating'");
            target.publish_comment = finder.castView(view, R.id.tv_publish_comment, "field 'publish_comment'");
            listen(view, target, R.id.tv_publish_comment);
            target.comment_list = finder.findRequiredViewAsType(source, R.id.rcv_comment_list, "field 'comment_list'", RecyclerView.class);
            view = finder.findRequiredView(source, R.id.tv_more_comment, "field 'more_comment' and method 'goBookComment'");
            target.more_comment = finder.castView(view, R.id.tv_more_comment, "field 'more_comment'");
            listen(view, target, R.id.tv_more_comment);
            target.no_comment_layout = finder.findRequiredViewAsType(source, R.id.ll_no_comment, "field 'no_comment_layout'", LinearLayout.class);
            target.has_comment_layout = finder.findRequiredViewAsType(source, R.id.ll_has_comment, "field 'has_comment_layout'", LinearLayout.class);
            target.read_num_layout = finder.findRequiredViewAsType(source, R.id.ll_read_num, "field 'read_num_layout'", LinearLayout.class);
            target.has_read_num = finder.findRequiredViewAsType(source, R.id.has_read_num, "field 'has_read_num'", TextView.class);
            target.read_same_time_num = finder.findRequiredViewAsType(source, R.id.read_same_time_num, "field 'read_same_time_num'", TextView.class);
            // Another raw numeric id; the second block's matching layout uses a named id.
            target.recommend_layout_1 = finder.findRequiredViewAsType(source, 2131624499, "field 'recommend_layout_1'", LinearLayout.class);
            target.recommend_title_1 = finder.findRequiredViewAsType(source, R.id.recommend_title_1, "field 'recommend_title_1'", TextView.class);
            view = finder.findRequiredView(source, R.id.more_link_1, "field 'more_link_1' and method 'onRecommendMoreClick'");
            target.more_link_1 = finder.castView(view, R.id.more_link_1, "field 'more_link_1'");
            listen(view, target, R.id.more_link_1);
            target.recommend_layout_part2 = finder.findRequiredViewAsType(source, R.id.recommend_layout_part2, "field 'recommend_layout_part2'", LinearLayout.class);
            target.recommend_title_part2 = finder.findRequiredViewAsType(source, R.id.recommend_title_part2, "field 'recommend_title_part2'", TextView.class);
            view = finder.findRequiredView(source, R.id.more_link_part2, "field 'more_link_part2' and method 'onRecommendMoreClick'");
            target.more_link_part2 = finder.castView(view, R.id.more_link_part2, "field 'more_link_part2'");
            listen(view, target, R.id.more_link_part2);
            target.book_copyright = finder.findRequiredViewAsType(source, R.id.copyright, "field 'book_copyright'", TextView.class);
            // Utils.arrayOf keeps argument order, so bookstars[0] is book_stars_1 and bookstars[4]
            // is book_stars_5; all five must exist.
            target.bookstars = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.book_stars_1, "field 'bookstars'", ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.book_stars_2, "field 'bookstars'", ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.book_stars_3, "field 'bookstars'", ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.book_stars_4, "field 'bookstars'", ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.book_stars_5, "field 'bookstars'", ImageView.class));
            // The four slots of the first recommendation block; index i in bookLayout, bookCover
            // and bookTitle is the same slot, numbered i + 1 in the ids.
            target.bookLayout = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.book_layout_1, "field 'bookLayout'", LinearLayout.class),
                    finder.findRequiredViewAsType(source, R.id.book_layout_2, "field 'bookLayout'", LinearLayout.class),
                    finder.findRequiredViewAsType(source, R.id.book_layout_3, "field 'bookLayout'", LinearLayout.class),
                    finder.findRequiredViewAsType(source, R.id.book_layout_4, "field 'bookLayout'", LinearLayout.class));
            target.bookCover = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_1, "field 'bookCover'", Base2345ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_2, "field 'bookCover'", Base2345ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_3, "field 'bookCover'", Base2345ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_4, "field 'bookCover'", Base2345ImageView.class));
            target.bookTitle = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_1, "field 'bookTitle'", TextView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_2, "field 'bookTitle'", TextView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_3, "field 'bookTitle'", TextView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_4, "field 'bookTitle'", TextView.class));
            // The four slots of the second block, with the same index pairing across
            // bookLayoutPart2, bookCoverPart2 and bookTitlePart2.
            target.bookLayoutPart2 = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.book_layout_part2_1, "field 'bookLayoutPart2'", LinearLayout.class),
                    finder.findRequiredViewAsType(source, R.id.book_layout_part2_2, "field 'bookLayoutPart2'", LinearLayout.class),
                    finder.findRequiredViewAsType(source, R.id.book_layout_part2_3, "field 'bookLayoutPart2'", LinearLayout.class),
                    finder.findRequiredViewAsType(source, R.id.book_layout_part2_4, "field 'bookLayoutPart2'", LinearLayout.class));
            target.bookCoverPart2 = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_part2_1, "field 'bookCoverPart2'", Base2345ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_part2_2, "field 'bookCoverPart2'", Base2345ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_part2_3, "field 'bookCoverPart2'", Base2345ImageView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_cover_part2_4, "field 'bookCoverPart2'", Base2345ImageView.class));
            target.bookTitlePart2 = Utils.arrayOf(
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_part2_1, "field 'bookTitlePart2'", TextView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_part2_2, "field 'bookTitlePart2'", TextView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_part2_3, "field 'bookTitlePart2'", TextView.class),
                    finder.findRequiredViewAsType(source, R.id.recommend_book_title_part2_4, "field 'bookTitlePart2'", TextView.class));
            // This view gets only a listener and no field; its taps go to goBookComment, as
            // tv_more_comment's do.
            listen(finder.findRequiredView(source, 2131624467, "method 'goBookComment'"), target, 2131624467);
            // These covers were already fetched into bookCover and bookCoverPart2 above; they are
            // fetched again here only to attach listeners. All eight go to openOtherBookDetail,
            // which gets the tapped view as its argument.
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_1, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_1);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_2, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_2);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_3, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_3);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_4, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_4);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_part2_1, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_part2_1);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_part2_2, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_part2_2);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_part2_3, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_part2_3);
            listen(finder.findRequiredView(source, R.id.recommend_book_cover_part2_4, "method 'openOtherBookDetail'"), target, R.id.recommend_book_cover_part2_4);
        }

        /**
         * Routes a tap on one of the clickable views to the handler its id is bound to.
         */
        private void listen(View view, final T target, final int id) {
            // Recorded before the listener is set, so unbind can clear each one.
            clickViews.add(view);
            // Each view gets its own listener with its id captured; the debouncing listener lets a
            // rapid repeat tap through only after the first has been handled.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // The captured id picks the handler. Each id matches at most one branch, and
                    // an id with no branch does nothing; exit and goShareBook take no argument,
                    // while the other handlers get the tapped view.
                    if (id == R.id.ib_book_detail_header_blur_exit_btn) {
                        target.exit();
                    } else if (id == R.id.ib_share_or_comic_download) {
                        target.goShareBook();
                    } else if (id == R.id.tv_description) {
                        target.expandDesc(v);
                    } else if (id == R.id.ll_chapterlist_entry) {
                        target.openChapterList(v);
                    } else if (id == R.id.ll_openvip_entry) {
                        target.openVIP(v);
                    } else if (id == R.id.tv_publish_comment) {
                        target.goBookCommentRating(v);
                    } else if (id == R.id.tv_more_comment || id == 2131624467) {
                        target.goBookComment(v);
                    } else if (id == R.id.more_link_1 || id == R.id.more_link_part2) {
                        target.onRecommendMoreClick(v);
                    } else if (id == R.id.recommend_book_cover_1 || id == R.id.recommend_book_cover_2 || id == R.id.recommend_book_cover_3 || id == R.id.recommend_book_cover_4 || id == R.id.recommend_book_cover_part2_1 || id == R.id.recommend_book_cover_part2_2 || id == R.id.recommend_book_cover_part2_3 || id == R.id.recommend_book_cover_part2_4) {
                        target.openOtherBookDetail(v);
                    } else if (id == R.id.free_read) {
                        target.freeRead(v);
                    } else if (id == R.id.download_to_shelf) {
                        target.downloadToShelf(v);
                    }
                }
            });
        }

        /**
         * Undoes the constructor: each field goes back to null, so the activity no longer holds
         * its views, each recorded listener is removed and the target is dropped.
         */
        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws instead of quietly doing nothing.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // Every field set in the constructor is cleared, including those whose views also took
            // taps.
            target.title_bar = null;
            target.header_info = null;
            target.nested_scroll_view = null;
            target.blur_exit_btn = null;
            target.blur_mask = null;
            target.blur_view = null;
            target.blur_bg = null;
            target.free_read = null;
            target.download_to_shelf = null;
            target.book_cover = null;
            target.book_vip = null;
            target.book_title = null;
            target.book_score = null;
            target.book_status = null;
            target.book_author = null;
            target.book_classify = null;
            target.book_word_or_price = null;
            target.mLatestChapter = null;
            target.mIBShareOrComicDownload = null;
            target.book_desc_layout = null;
            target.book_desc = null;
            target.book_desc_expand_margin = null;
            target.book_desc_expand_mask = null;
            target.book_desc_expand_layout = null;
            target.book_desc_expand_icon = null;
            target.chapterlist_entry = null;
            target.chapterlist_total = null;
            target.chapterlist_update_time = null;
            target.lastest_chapter_layout = null;
            target.lastest_chapter_name = null;
            target.openvip_entry = null;
            target.open_vip_text = null;
            target.publish_comment = null;
            target.comment_list = null;
            target.more_comment = null;
            target.no_comment_layout = null;
            target.has_comment_layout = null;
            target.read_num_layout = null;
            target.has_read_num = null;
            target.read_same_time_num = null;
            target.recommend_layout_1 = null;
            target.recommend_title_1 = null;
            target.more_link_1 = null;
            target.recommend_layout_part2 = null;
            target.recommend_title_part2 = null;
            target.more_link_part2 = null;
            target.book_copyright = null;
            // The six arrays are dropped whole; the views inside them are not touched.
            target.bookstars = null;
            target.bookLayout = null;
            target.bookCover = null;
            target.bookTitle = null;
            target.bookLayoutPart2 = null;
            target.bookCoverPart2 = null;
            target.bookTitlePart2 = null;
            // The listeners capture the target, so removing them stops the views from keeping the
            // activity reachable.
            for (View view : clickViews) {
                view.setOnClickListener(null);
            }
            // Emptied so the list no longer refers to the views.
            clickViews.clear();
            // Done last, so the null check above catches any later call.
            this.target = null;
        }
    }
}
