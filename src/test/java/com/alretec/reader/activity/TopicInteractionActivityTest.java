/*
 * Walks through the topic screen as it is reached from deep links and from a notice, using the
 * shared CommunityFlow helpers and a local test server. openTopic and loaded bring a topic to the
 * state every test starts from. Its index request has been answered, and the header's web view has
 * reported full progress. In the list, row 0 is always the header and rows 1 onward are comments.
 * Tests that sign in before opening see liking, replies and publishing, which a guest is sent to
 * sign in for.
 */
package com.alretec.reader.activity;

import static com.alretec.reader.CommunityFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.bookcomment.activity.BookCommentToUserActivity;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A topic (TopicInteractionActivity) from its "reader://event/topic" link, and writing a comment on it. */
@RunWith(RobolectricTestRunner.class)
public class TopicInteractionActivityTest {

    @After
    public void tearDown() {
        // Each test opens screens through the CommunityFlow helpers, and close runs after each
        // one.
        close();
    }

    /**
     * Follows the deep link from the main screen and takes the TopicInteractionActivity it starts,
     * then readies it as loaded does.
     */
    static TopicInteractionActivity openTopic() {
        MainActivity main = main();
        CommonMethod.openDeepLink(main, "reader://event/topic?id=1");
        return loaded(next(main, TopicInteractionActivity.class));
    }

    private static TopicInteractionActivity loaded(TopicInteractionActivity topic) {
        // The index request for topic 1 is checked before the header row is read, because the list
        // rows come from that response.
        answered("a=apiIndex&type=3&tid=1", 1);
        // the topic's page finishes loading in the header's web view
        WebView web = (WebView) row(topic.mList, 0).findViewById(R.id.webview_book_detail);
        assertEquals(server().baseUrl() + "event/topic/1", shadowOf(web).getLastLoadedUrl());
        // A progress of 100 plays the end of the page load, and idle then runs the work queued by
        // it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle();
        return topic;
    }

    static String text(View root, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTopicAndItsComments() {
        TopicInteractionActivity topic = openTopic();
        assertTrue(topic.mList.isShown());
        View first = row(topic.mList, 1);
        assertEquals("墨白", text(first, R.id.tv_reader_name));
        assertEquals("团圆", text(first, R.id.tv_comment_title));
        assertEquals("还是团圆的结局最好。", text(first, R.id.tv_comment_content));
        assertEquals("我喜欢开放式结局。", text(row(topic.mList, 2), R.id.tv_comment_content));
        // The second comment has no title, so its title view is hidden, not left blank.
        assertEquals(View.GONE, row(topic.mList, 2).findViewById(R.id.tv_comment_title).getVisibility());
    }

    @Test
    public void openedFromANoticeBackGoesToTheMainScreen() {
        MainActivity main = main();
        // The two true flags open the link the way a notice does; the back key must then lead to
        // MainActivity instead of only closing the topic.
        CommonMethod.openUrlWithOptions(main, "reader://event/topic?id=1", true, true);
        TopicInteractionActivity topic = loaded(next(main, TopicInteractionActivity.class));
        assertEquals("还是团圆的结局最好。", text(row(topic.mList, 1), R.id.tv_comment_content));
        topic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started(topic));
        assertTrue(topic.isFinishing());
    }

    /** A link to a topic without comments while a topic is shown (singleTop): its empty list replaces the old one. */
    @Test
    public void anotherTopicWithoutCommentsReplacesTheList() {
        JsonObject empty = new JsonObject();
        empty.addProperty("id", 2);
        empty.addProperty("title", "没有评论的话题");
        // The test server's shared data is changed while holding that object's monitor, the same
        // lock any other synchronized user of it takes.
        synchronized (server().data()) {
            server().data().file("community").getAsJsonArray("topics").add(empty);
        }
        TopicInteractionActivity topic = openTopic();
        CommonMethod.openDeepLink(topic, "reader://event/topic?id=2");
        // Robolectric only records a started intent, so handing it to onNewIntent plays the
        // singleTop delivery into the screen already shown.
        topic.onNewIntent(shadowOf(topic).getNextStartedActivity());
        answered("a=apiIndex&type=3&tid=2", 1);
        // The empty view sits in the header row, row 0, because with no comments there is no other
        // row.
        assertEquals(View.VISIBLE, row(topic.mList, 0).findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, topic.mList.getAdapter().getItemCount());   // the header alone
    }

    @Test
    public void aLikeIsSentOnceAndTakingItBackIsOnlyShown() {
        signIn();
        TopicInteractionActivity topic = openTopic();
        tap(row(topic.mList, 1).findViewById(R.id.ll_thumb_up));
        // The first tap raises the count to 6 and marks the thumb as selected.
        answered("a=like", 1);
        assertEquals("6", text(row(topic.mList, 1), R.id.tv_support_num));
        assertTrue(row(topic.mList, 1).findViewById(R.id.iv_is_support).isSelected());
        // The second tap only shows the canceled toast: the count stays 6, and the sum at the end
        // is 1, so no unlike request is made.
        tap(row(topic.mList, 1).findViewById(R.id.ll_thumb_up));
        assertEquals(topic.getString(R.string.label_topic_canceled), toast());
        assertEquals("6", text(row(topic.mList, 1), R.id.tv_support_num));
        assertEquals(1, requests("a=like") + requests("a=unlike"));
    }

    @Test
    public void aCommentOpensItsRepliesForMembersOnly() {
        TopicInteractionActivity topic = openTopic();
        tap(row(topic.mList, 1));
        assertEquals(LoginActivity.class.getName(), started(topic));
        // Takes the login intent off the queue so the next step does not mistake it for the reply
        // screen.
        shadowOf(topic).getNextStartedActivity();

        signIn();
        tap(row(topic.mList, 1));
        BookCommentToUserActivity detail = next(topic, BookCommentToUserActivity.class);
        // The type extra "3" matches the type=3 of the topic requests.
        assertEquals("3", detail.getIntent().getStringExtra("type"));
        answered("a=apiReply&type=3&id=9&tid=1", 1);
        assertEquals("墨白", ((TextView) detail.findViewById(R.id.tv_reader_name)).getText().toString());
    }

    @Test
    public void aNewCommentIsPublishedAndListed() {
        signIn();
        TopicInteractionActivity topic = openTopic();
        tap(topic.titleBar.getLayoutRight());
        // The request intent is peeked before next takes it off the queue, because receiveResult
        // needs that exact intent later on.
        Intent request = shadowOf(topic).peekNextStartedActivityForResult().intent;
        TopicPubulishCommentActivity publish = next(topic, TopicPubulishCommentActivity.class);
        assertEquals(publish.getString(R.string.lianzai_label_write_comment),
                text(publish.mTitleBarView, R.id.title_bar_center));

        tap(publish.mTitleBarView.getLayoutRight());
        // Publishing with empty content only shows a toast and leaves the screen open.
        assertEquals("评论内容不能为空哦", toast());
        publish.etCommentContent.setText("结局要圆满才好");
        // The counter counts characters: "结局要圆满才好" has 7, so it reads 7/500.
        assertEquals("7/500字", publish.tvContentTextNumber.getText().toString());
        tap(publish.mTitleBarView.getLayoutRight());
        answered("a=apiComment", 1);
        assertEquals("发表成功", toast());
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        // Handing RESULT_OK back makes the topic load again, so topic 1's index request has now
        // been answered twice.
        shadowOf(topic).receiveResult(request, Activity.RESULT_OK, null);
        answered("a=apiIndex&type=3&tid=1", 2);
        // The new comment is listed first, at row 1 just under the header, with the signed-in
        // reader's name.
        assertEquals("结局要圆满才好", text(row(topic.mList, 1), R.id.tv_comment_content));
        assertEquals("读者一号", text(row(topic.mList, 1), R.id.tv_reader_name));
        assertFalse(topic.isFinishing());
    }
}
