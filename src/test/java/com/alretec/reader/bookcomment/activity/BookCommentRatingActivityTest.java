/*
 * Covers writing a review from the comment area: the label for the chosen stars, the character
 * counter, sending with the title bar's right button, the success toast and the screen closing. A
 * newly opened comment area then shows the review first and its stars counted in the book's score.
 * The second test checks that a review with no stars, or with only blank text, is refused with a
 * toast and no request is sent.
 */
package com.alretec.reader.bookcomment.activity;

import static com.alretec.reader.CommunityFlow.*;
import static com.alretec.reader.bookcomment.activity.BookCommentActivityTest.open;
import static com.alretec.reader.bookcomment.activity.BookCommentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alretec.reader.R;
import com.alretec.reader.util.CommonMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writing a review with stars (BookCommentRatingActivity), from the comment area's title-bar button. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentRatingActivityTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void aReviewWithStarsIsSentAndListedFirst() {
        signIn();
        BookCommentActivity area = open("5001", "0");
        tap(area.mBtnRight);
        BookCommentRatingActivity rating = next(area, BookCommentRatingActivity.class);
        assertEquals(rating.getString(R.string.md_book_rating_text), text(rating.getTitleBarView(), R.id.title_bar_center));

        // Resets the last-call time the app's repeated-tap check compares against, so the later
        // submit tap is not taken as a repeat.
        CommonMethod.setLastCallTime(0);
        rating.mRB.setRating(1);
        assertEquals("很差", rating.mTVRemind.getText().toString());
        rating.mETContent.setText("灯下的故事很动人");
        // The content has 8 characters, shown against the 500 limit.
        assertEquals("8/500", rating.mTVContentNum.getText().toString());
        tap(rating.getTitleBarView().getBtnRight());
        answered("a=apiComment", 1);
        assertEquals(rating.getString(R.string.md_book_comment_rating_commit_success), toast());
        assertTrue(rating.isFinishing());

        // one star is sent as 2 of 10 and counts in the book's score
        BookCommentActivity again = open("5001", "0");
        assertEquals("共7条", text(again.mLLHeaderViewLayout, R.id.fragment_book_comment_commentnum));
        // The figure matches an average: six earlier reviews at 8.3 make 49.8, adding 2 gives
        // 51.8, and 51.8 over 7 reviews is 7.4.
        assertEquals("评分:7.4分", text(again.mLLHeaderViewLayout, R.id.fragment_book_comment_score));
        assertEquals("灯下的故事很动人", text(row(again.mViewBookCommentList, 1), R.id.reader_comment));
        assertEquals("读者一号", text(row(again.mViewBookCommentList, 1), R.id.reader_head_name));
    }

    @Test
    public void noStarsOrNoTextIsRefusedBeforeSending() {
        signIn();
        BookCommentActivity area = open("5001", "0");
        tap(area.mBTBookRating);
        BookCommentRatingActivity rating = next(area, BookCommentRatingActivity.class);
        rating.mETContent.setText("好看");
        tap(rating.getTitleBarView().getBtnRight());
        assertEquals(rating.getString(R.string.md_rating_not_zero), toast());

        CommonMethod.setLastCallTime(0);
        rating.mRB.setRating(5);
        assertEquals("力荐", rating.mTVRemind.getText().toString());
        rating.mETContent.setText("   ");
        tap(rating.getTitleBarView().getBtnRight());
        assertEquals(rating.getString(R.string.md_rating_content_empty), toast());
        assertEquals(0, requests("a=apiComment"));
    }
}
