/*
 * Checks the signed-in user's own comment list, opened from the more-comments link on that user's
 * general info page, which must be visible there. openMyComments signs in, opens the page for
 * READER, answers its info request and then the comment-list request. The tests page the list to
 * its end and follow a comment to its detail, whose book block leads on to that book's comment
 * area.
 */
package com.alretec.reader.bookcomment.activity;

import static com.alretec.reader.CommunityFlow.*;
import static com.alretec.reader.bookcomment.activity.BookCommentActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;
import com.alretec.reader.util.CommonMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's own comments (MyBookCommentActivity), from "all comments" on the personal page. */
@RunWith(RobolectricTestRunner.class)
public class MyBookCommentActivityTest {

    @After
    public void tearDown() {
        close();
    }

    private static MyBookCommentActivity openMyComments() {
        signIn();
        MainActivity main = main();
        CommonMethod.openUserGeneralInfo(main, String.valueOf(READER));
        UserGeneralInfoActivity page = next(main, UserGeneralInfoActivity.class);
        answered("c=user&a=apiIndex", 1);
        View more = page.findViewById(R.id.mTVMoreComment);
        assertEquals(View.VISIBLE, more.getVisibility());
        tap(more);
        MyBookCommentActivity mine = next(page, MyBookCommentActivity.class);
        answered("c=user&a=apiComment", 1);
        return mine;
    }

    @Test
    public void listsMyCommentsAndPagesToTheEnd() {
        MyBookCommentActivity mine = openMyComments();
        View first = row(mine.mViewBookCommentList, 0);
        assertEquals("画风清新，纸飞机那页很好看。", text(first, R.id.reader_comment));
        assertEquals("纸飞机", text(first, R.id.book_name));
        assertEquals("木子", text(first, R.id.book_author));
        // Five comments from page one plus one more row after them.
        assertEquals(5 + 1, mine.mViewBookCommentList.getAdapter().getItemCount());
        scrollToEnd(mine.mViewBookCommentList);
        answered("page=2", 1);
        assertEquals("第二话更好看。", text(row(mine.mViewBookCommentList, 5), R.id.reader_comment));
        scrollToEnd(mine.mViewBookCommentList);
        // The second scroll must not request page 3, and page 1 was asked for exactly once, so
        // neither opening nor paging reloaded it.
        assertEquals(0, requests("c=user&a=apiComment&page=3"));
        assertEquals(1, requests("c=user&a=apiComment&page=1"));
    }

    @Test
    public void aCommentOpensWithItsBookWhichLeadsToTheCommentArea() {
        MyBookCommentActivity mine = openMyComments();
        tap(row(mine.mViewBookCommentList, 0));
        BookCommentToUserActivity detail = next(mine, BookCommentToUserActivity.class);
        answered("a=apiReply", 1);
        // Opened from the user's own list, the comment page shows its book block, here with a
        // count of 2 in brackets.
        assertEquals(View.VISIBLE, detail.mLLCommentLayout.getVisibility());
        assertEquals("(2)", detail.mTVBookCommentNum.getText().toString());
        tap(detail.mLLCommentLayout);
        Intent area = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookCommentActivity.class.getName(), area.getComponent().getClassName());
        // The book block starts the comment area with book id 3001 and type 4 passed as extras.
        assertEquals("3001", area.getStringExtra("detail_book_url_id"));
        assertEquals("4", area.getStringExtra("type"));
    }
}
