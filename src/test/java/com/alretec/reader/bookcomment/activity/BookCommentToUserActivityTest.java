/*
 * Covers one comment's page with its replies, reached by tapping a comment row in the comment
 * area. openFirstComment goes through BookCommentActivityTest.open and the first comment row. The
 * reply helpers find the input dialog by its fragment tag, type into its box and press its submit
 * button. lastComment reads the newest stored comment from the stub server, so a test can check
 * the parent and the addressee a reply was stored with.
 */
package com.alretec.reader.bookcomment.activity;

import static com.alretec.reader.CommunityFlow.*;
import static com.alretec.reader.bookcomment.activity.BookCommentActivityTest.open;
import static com.alretec.reader.bookcomment.activity.BookCommentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.bookcomment.dialog.InputDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A comment with its replies (BookCommentToUserActivity), opened from a row of the comment area. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentToUserActivityTest {

    @After
    public void tearDown() {
        close();
    }

    private static BookCommentToUserActivity openFirstComment() {
        BookCommentActivity area = open("5001", "0");
        tap(row(area.mViewBookCommentList, 1));
        BookCommentToUserActivity detail = next(area, BookCommentToUserActivity.class);
        answered("a=apiReply", 1);
        return detail;
    }

    private static InputDialogFragment inputDialog(BookCommentToUserActivity detail) {
        // findFragmentByTag gives null when no dialog with this tag is attached; the refusal and
        // guest tests rely on that to see that the dialog is gone or never opened.
        return (InputDialogFragment) detail.getFragmentManager().findFragmentByTag("InputDialogFragment");
    }

    /** Types into the reply box and sends it. */
    private static void send(BookCommentToUserActivity detail, String text) {
        DialogFragment dialog = inputDialog(detail);
        ((EditText) dialog.getDialog().findViewById(R.id.et_comment_input)).setText(text);
        tap(dialog.getDialog().findViewById(R.id.btn_comment_submit));
    }

    /**
     * Walks the whole comments array to keep its last element, the comment stored most recently,
     * and takes the deep copy while the data's monitor is held; the array must hold at least one
     * comment.
     */
    private static JsonObject lastComment() {
        synchronized (server().data()) {
            JsonElement last = null;
            for (JsonElement e : server().data().file("community").getAsJsonArray("comments")) {
                last = e;
            }
            return last.getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void showsTheCommentAndItsReplies() {
        BookCommentToUserActivity detail = openFirstComment();
        assertEquals(detail.getString(R.string.comment_to_book_text), ((android.widget.TextView) detail.findViewById(R.id.title_bar_center)).getText().toString());
        assertEquals("墨白", detail.mTVCommenterName.getText().toString());
        assertEquals("修灯铺的每个故事都让人想起小时候。", detail.mTVCommentContent.getText().toString());
        assertEquals("6", detail.mTVCommentSupportNum.getText().toString());
        assertEquals("1", detail.mTVCommentNum.getText().toString());
        // The book block stays hidden when the comment is opened from the comment area; the
        // my-comments test shows it visible when the comment is opened from the user's own list.
        assertEquals(View.GONE, detail.mLLCommentLayout.getVisibility());
        View reply = row(detail.mViewBookCommentList, 1);
        assertEquals("青禾", text(reply, R.id.reader_name));
        assertEquals("同感，尤其是那盏旧灯。", text(reply, R.id.reader_comment));
    }

    @Test
    public void repliesToTheCommentAndToAReply() {
        signIn();
        BookCommentToUserActivity detail = openFirstComment();
        tap(detail.mLLShowInputPop);
        send(detail, "说得真好，同意");
        answered("a=apiComment", 1);
        assertEquals(detail.getString(R.string.input_dialog_submit_success), toast());
        // The reply count goes from 1 to 2, and the new reply takes row 1, above the existing one.
        assertEquals("2", detail.mTVCommentNum.getText().toString());
        assertEquals("说得真好，同意", text(row(detail.mViewBookCommentList, 1), R.id.reader_comment));
        assertEquals("读者一号", text(row(detail.mViewBookCommentList, 1), R.id.reader_name));
        JsonObject sent = lastComment();
        // A reply to the comment itself is stored with the comment's id as parent and an empty
        // addressee.
        assertEquals("1", sent.get("parent_id").getAsString());
        assertEquals("", sent.get("user_to").getAsString());

        // a reply to 青禾's reply names her
        tap(row(detail.mViewBookCommentList, 2));
        EditText box = (EditText) inputDialog(detail).getDialog().findViewById(R.id.et_comment_input);
        // Tapping a reply opens the dialog with a hint that ends in that reply author's name, and
        // the sent reply is then stored with that name as user_to.
        assertEquals(detail.getString(R.string.input_dialog_text) + "青禾", box.getHint().toString());
        send(detail, "我也这么觉得");
        answered("a=apiComment", 2);
        assertEquals("青禾", lastComment().get("user_to").getAsString());
        assertEquals("3", detail.mTVCommentNum.getText().toString());
        // The list row puts the addressee in front of the text, while the stored comment keeps the
        // name apart in user_to.
        assertEquals("回复青禾：我也这么觉得", text(row(detail.mViewBookCommentList, 1), R.id.reader_comment));

        // the server lists both, newest first
        BookCommentToUserActivity again = openFirstComment();
        assertEquals("3", again.mTVCommentNum.getText().toString());
        assertEquals("回复青禾：我也这么觉得", text(row(again.mViewBookCommentList, 1), R.id.reader_comment));
    }

    @Test
    public void aReplyMustHaveFiveToFiveHundredCharacters() {
        signIn();
        BookCommentToUserActivity detail = openFirstComment();
        tap(detail.mLLShowInputPop);
        // Two characters is below the 5-character minimum; after the toast, inputDialog returns
        // null because the dialog has closed.
        send(detail, "好的");
        assertEquals("评论内容长度为5-500字", toast());
        assertNull(inputDialog(detail));
        tap(detail.mLLShowInputPop);
        // new char[501] is filled with the zero char, and replace turns each one into the same
        // character, giving one character more than the 500 limit.
        send(detail, new String(new char[501]).replace('\0', '字'));
        assertEquals("评论内容长度为5-500字", toast());
        assertEquals(0, requests("a=apiComment"));
        assertEquals("1", detail.mTVCommentNum.getText().toString());
    }

    @Test
    public void aGuestIsSentToLoginToReply() {
        BookCommentToUserActivity detail = openFirstComment();
        tap(detail.mLLShowInputPop);
        assertEquals(LoginActivity.class.getName(), started(detail));
        // For a guest the dialog is never attached; the tap starts the login screen instead.
        assertNull(inputDialog(detail));
    }

    @Test
    public void likingTheCommentCountsOnce() {
        signIn();
        BookCommentToUserActivity detail = openFirstComment();
        tap(detail.mRLShowSupportPop);
        answered("a=like", 1);
        assertEquals("7", detail.mTVCommentSupportNum.getText().toString());
        assertTrue(detail.mIVReaderSupport.isSelected());
        tap(detail.mRLShowSupportPop);
        assertEquals(detail.getString(R.string.had_support), toast());
        assertEquals(1, requests("a=like"));
        assertEquals("7", detail.mTVCommentSupportNum.getText().toString());
        // liked on another visit too
        BookCommentToUserActivity again = openFirstComment();
        assertTrue(again.mIVReaderSupport.isSelected());
        // On a new visit the like is already known, so the tap still sends nothing and the like
        // request count stays at 1.
        tap(again.mRLShowSupportPop);
        assertEquals(1, requests("a=like"));
    }
}
