/*
 * Walks the feedback flow from the main screen. A feedback item is added to the server's start
 * menu and tapped to open FeedBackActivity. A message is then submitted, and the replies screen
 * lists it. Server data is edited and read while holding the lock on the server's data object. The
 * second test signs in a new account and expects the empty view. close in tearDown ends what the
 * flow opened.
 */
package com.alretec.reader.feedback;

import static com.alretec.reader.CommunityFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.entities.AutoMenuEntity;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback (FeedBackActivity) from the left menu's item, and the replies to it (MyFeedBackActivity). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @After
    public void tearDown() {
        close();
    }

    /**
     * The main screen's left menu with a feedback item (page "8"), as the server may configure
     * it, and that item tapped.
     */
    private static FeedBackActivity openFeedback() {
        // The item is added before main() opens the main screen, so the start data already holds
        // it; its link "8" is the page it opens.
        synchronized (server().data()) {
            server().data().file("start").getAsJsonObject("menu").getAsJsonArray("items").add(JsonParser.parseString(
                    "{\"order_num\":\"3\",\"image\":\"" + server().baseUrl() + "files/cover.png\",\"title\":\"意见反馈\",\"desc\":\"\",\"type\":1,\"link\":\"8\",\"param\":0,\"remind\":\"0\"}"));
        }
        MainActivity main = main();
        ListView menu = (ListView) main.findViewById(R.id.auto_menu_list);
        // The menu fills asynchronously, so wait until the item is listed.
        idleUntil(() -> feedbackItem(menu) >= 0);
        int i = feedbackItem(menu);
        CommonMethod.setLastCallTime(0);
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
        return next(main, FeedBackActivity.class);
    }

    /**
     * Returns the position of the item with the feedback title, or -1 while the menu has no such
     * item.
     */
    private static int feedbackItem(ListView menu) {
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof AutoMenuEntity && "意见反馈".equals(((AutoMenuEntity) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private static MyFeedBackActivity openReplies(FeedBackActivity feedback) {
        // The title bar's right button opens the replies; waiting for one userNotification request
        // lets the list load before it is read.
        tap(feedback.getTitleBarView().getLayoutRight());
        MyFeedBackActivity replies = next(feedback, MyFeedBackActivity.class);
        answered("a=userNotification", 1);
        return replies;
    }

    @Test
    public void feedbackIsSentAndListedWithItsReplies() {
        signIn();
        FeedBackActivity feedback = openFeedback();
        tap(feedback.findViewById(R.id.btn_feedback_submit));
        // Empty content is rejected with a toast.
        assertEquals(feedback.getString(R.string.feedback_content_empty), toast());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("书架排序能否按更新时间");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("reader01@mail.example");
        tap(feedback.findViewById(R.id.btn_feedback_submit));
        // Waits for one feedback request before checking the toast and the stored record.
        answered("a=feedback", 1);
        assertEquals(feedback.getString(R.string.feedback_submit_success), toast());
        JsonObject sent;
        synchronized (server().data()) {
            JsonArray all = server().data().file("community").getAsJsonArray("feedback");
            // The submitted feedback is the last entry of the server's list.
            sent = all.get(all.size() - 1).getAsJsonObject();
        }
        assertEquals(READER, sent.get("passid").getAsInt());
        assertEquals("reader01@mail.example", sent.get("contact").getAsString());

        MyFeedBackActivity replies = openReplies(feedback);
        ListView list = (ListView) replies.findViewById(R.id.lv_feedbacks);
        // Counts data rows only: the adapter count less headers and footers; the new feedback and
        // one answered entry are expected.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("书架排序能否按更新时间", ((TextView) newest.findViewById(R.id.tv_feedback_content)).getText().toString());
        assertEquals(View.GONE, replies.findViewById(R.id.ll_my_msg_nodata).getVisibility());
        // a reply's link opens in the browser
        int answered = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(answered, null, list), answered, 0);
        Intent view = shadowOf(replies).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://help.example/night", view.getData().toString());
    }

    @Test
    public void noFeedbackShowsTheEmptyView() {
        signInNew();
        FeedBackActivity feedback = openFeedback();
        MyFeedBackActivity replies = openReplies(feedback);
        assertEquals(View.VISIBLE, replies.findViewById(R.id.ll_my_msg_nodata).getVisibility());
        assertEquals("暂无记录，期待您的吐槽哦！", ((TextView) replies.findViewById(R.id.no_data)).getText().toString());
        // An empty list offers no reload button.
        assertTrue(replies.findViewById(R.id.btn_reload).getVisibility() != View.VISIBLE);
    }
}
