/*
 * Drives a book's comment area the way a reader does: opening it from a book detail or through
 * CommonMethod.openBookComment, following and unfollowing the book, liking a comment, opening a
 * comment or the book from the list, paging to the end, and the empty state. The sibling rating
 * and reply tests import open and text. The comment helper reads what the stub server stored, so a
 * check can cover what the server kept and not only what the screen shows. Tests that act as a
 * user call signIn before opening; the guest test does not.
 */
package com.alretec.reader.bookcomment.activity;

import static com.alretec.reader.CommunityFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book's comment area (BookCommentActivity): from the book detail's "more comments" or the app's openBookComment. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentActivityTest {

    @After
    public void tearDown() {
        close();
    }

    /**
     * Lets CommonMethod start the comment area from the main screen, builds the activity that was
     * started, and calls answered with the index request for this type and book id before
     * returning. A second call is a new visit that reads the server's state again.
     */
    static BookCommentActivity open(String id, String type) {
        MainActivity main = main();
        CommonMethod.openBookComment(main, id, type);
        BookCommentActivity area = next(main, BookCommentActivity.class);
        answered("a=apiIndex&type=" + type + "&tid=" + id, 1);
        return area;
    }

    /**
     * Casts the view found by id to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scans the community file's comments array for this numeric id while holding the data's
     * monitor, and returns a Gson deep copy or null when no comment has the id.
     */
    private static JsonObject comment(int id) {
        synchronized (server().data()) {
            for (com.google.gson.JsonElement e : server().data().file("community").getAsJsonArray("comments")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    @Test
    public void theBookDetailOpensTheCommentArea() {
        MainActivity main = main();
        CommonMethod.openBookDetailWithType(main, "5001", "0");
        BookDetailActivity detail = next(main, BookDetailActivity.class);
        answered("c=detail&a=apiIndex", 1);
        tap(detail.findViewById(R.id.tv_more_comment));
        BookCommentActivity area = next(detail, BookCommentActivity.class);
        answered("a=apiIndex&type=0&tid=5001", 1);
        // 共6条 is the total count, which the paging test reaches as five comments on page one plus
        // one on page two.
        assertEquals("青石街的灯", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_textview_bookname_header));
        assertEquals("林远", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_book_auth));
        assertEquals("评分:8.3分", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_score));
        assertEquals("共6条", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_commentnum));
        assertEquals("关注", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_follow));
        // Comment rows start at position 1 in this list.
        View first = row(area.mViewBookCommentList, 1);
        assertEquals("墨白", text(first, R.id.reader_head_name));
        assertEquals("修灯铺的每个故事都让人想起小时候。", text(first, R.id.reader_comment));
        assertEquals("1", text(first, R.id.reader_comment_num));
    }

    @Test
    public void followingAndUnfollowingTheBookIsKeptByTheServer() {
        signIn();
        BookCommentActivity area = open("5001", "0");
        tap(area.mBTFollow);
        answered("a=follow", 1);
        assertEquals("已关注", area.mBTFollow.getText().toString());
        assertTrue(area.mBTFollow.isSelected());
        // a new visit shows the follow the server kept
        BookCommentActivity again = open("5001", "0");
        assertEquals("已关注", again.mBTFollow.getText().toString());
        tap(again.mBTFollow);
        answered("a=unfollow", 1);
        assertEquals("关注", again.mBTFollow.getText().toString());
        assertFalse(again.mBTFollow.isSelected());
        // After a follow and then an unfollow, the stored book_follows array must be empty again,
        // so the unfollow removed the stored follow and did not only flip the button.
        synchronized (server().data()) {
            assertEquals(0, server().data().file("community").getAsJsonArray("book_follows").size());
        }
    }

    @Test
    public void aGuestMustLogInToFollowOrLike() {
        BookCommentActivity area = open("5001", "0");
        tap(area.mBTFollow);
        assertEquals(LoginActivity.class.getName(), started(area));
        // Pops the login intent left by the follow tap from Robolectric's started-activity queue,
        // so the next check sees what the like tap started.
        shadowOf(area).getNextStartedActivity();
        tap(row(area.mViewBookCommentList, 1).findViewById(R.id.support_layout));
        assertEquals(LoginActivity.class.getName(), started(area));
        // Neither guest tap may send a follow or like request.
        assertEquals(0, requests("a=follow") + requests("a=like"));
    }

    @Test
    public void likingACommentCountsOnce() {
        signIn();
        BookCommentActivity area = open("5001", "0");
        tap(row(area.mViewBookCommentList, 1).findViewById(R.id.support_layout));
        answered("a=like", 1);
        // Comment 1 starts with 6 likes (the reply screen shows 6 too), so one like gives 7.
        assertEquals("7", text(row(area.mViewBookCommentList, 1), R.id.reader_support_num));
        assertTrue(row(area.mViewBookCommentList, 1).findViewById(R.id.reader_is_support).isSelected());
        tap(row(area.mViewBookCommentList, 1).findViewById(R.id.support_layout));
        // A second tap on an already-liked comment sends no request and leaves the count at 7; the
        // stored likes show that the server counted once as well.
        assertEquals(1, requests("a=like"));
        assertEquals("7", text(row(area.mViewBookCommentList, 1), R.id.reader_support_num));
        assertEquals(7, comment(1).get("likes").getAsInt());
        // another visit shows the like the server kept
        BookCommentActivity again = open("5001", "0");
        assertTrue(row(again.mViewBookCommentList, 1).findViewById(R.id.reader_is_support).isSelected());
    }

    @Test
    public void aRowOpensTheCommentAndTheCoverTheBook() {
        BookCommentActivity area = open("5001", "0");
        // Row 2 is the second comment, so the intent carries comment_id 2 together with the book's
        // type 0 and id 5001.
        tap(row(area.mViewBookCommentList, 2));
        assertEquals(BookCommentToUserActivity.class.getName(), started(area));
        android.content.Intent detail = shadowOf(area).getNextStartedActivity();
        assertEquals("2", detail.getStringExtra("comment_id"));
        assertEquals("0", detail.getStringExtra("type"));
        assertEquals("5001", detail.getStringExtra("type_id"));
        tap(area.mBookCover);
        android.content.Intent book = shadowOf(area).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("5001", book.getStringExtra("detail_book_url_id"));
    }

    @Test
    public void pagingStopsAfterTheLastPage() {
        BookCommentActivity area = open("5001", "0");
        assertEquals(1 + 5 + 1, area.mViewBookCommentList.getAdapter().getItemCount());
        scrollToEnd(area.mViewBookCommentList);
        answered("page=2", 1);
        assertEquals(1 + 6 + 1, area.mViewBookCommentList.getAdapter().getItemCount());
        assertEquals("推荐给朋友了。", text(row(area.mViewBookCommentList, 6), R.id.reader_comment));
        // After page two all six comments are listed, so a second scroll must not ask for page 3,
        // and the last row shows the no-more-data prompt.
        scrollToEnd(area.mViewBookCommentList);
        assertEquals(0, requests("page=3"));
        assertEquals(area.getString(R.string.footview_no_data_then_add_book),
                text(row(area.mViewBookCommentList, 7), R.id.footer_prompt_text));
    }

    @Test
    public void aBookWithoutCommentsShowsTheEmptyView() {
        // Book 3002 of type 4 has no comments in the stub data: count 0, score 0 and the
        // no-comment layout visible.
        BookCommentActivity area = open("3002", "4");
        assertEquals("共0条", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_commentnum));
        assertEquals(View.VISIBLE, area.mLLNoCommentLayout.getVisibility());
        assertEquals("评分:0分", text(area.mLLHeaderViewLayout, R.id.fragment_book_comment_score));
    }
}
