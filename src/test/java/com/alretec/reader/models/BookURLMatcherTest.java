package com.alretec.reader.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.TopicInteractionActivity;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.util.CommonMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: which addresses the app opens as its own screens rather than as web pages. */
@RunWith(RobolectricTestRunner.class)
public class BookURLMatcherTest {

    /**
     * Base page whose query string the matcher inspects for the c, a and id values.
     */
    private static final String PAGE = "http://127.0.0.1:8/app/index.php";

    private static Intent open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // as a search suggestion opens its address: in a new task
        CommonMethod.openUrlWithOptions(app, url, true, false);
        // Returns null when nothing was started, which the last test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bookAndPublishPagesOpenTheirDetail() {
        Intent book = open(PAGE + "?c=detail&id=5001");
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // A detail page opens its screen with the id as detail_book_url_id and book_type "0".
        assertEquals("5001", book.getStringExtra("detail_book_url_id"));
        assertEquals("0", book.getStringExtra("book_type"));

        // A publish page with a=apiIndex gets book_type "2" and detail_is_book false. The default
        // of true makes a missing extra fail.
        Intent publish = open(PAGE + "?c=publish&a=apiIndex&id=2001");
        assertEquals("2001", publish.getStringExtra("detail_book_url_id"));
        assertEquals("2", publish.getStringExtra("book_type"));
        assertFalse(publish.getBooleanExtra("detail_is_book", true));
    }

    /** Without an id, or of another controller, a page stays a web page and gets the app's param. */
    @Test
    public void otherPagesOpenInTheBrowser() {
        Intent noId = open(PAGE + "?c=detail&a=index");
        assertEquals(BrowserFrgtActivity.class.getName(), noId.getComponent().getClassName());
        // The browser copy keeps the original query and appends &param=. A page without a query
        // gets ?param= instead, as the next check shows.
        assertTrue(noId.getStringExtra("url").startsWith(PAGE + "?c=detail&a=index&param="));
        Intent plain = open("http://127.0.0.1:8/help.html");
        assertTrue(plain.getStringExtra("url").startsWith("http://127.0.0.1:8/help.html?param="));
        // Empty input yields NO_MATCH rather than throwing.
        assertEquals(BookURLMatcher.NO_MATCH, BookURLMatcher.getInstance().match("").match_result);
    }

    /** reader:// addresses: an event topic opens the topic screen; other hosts open nothing. */
    @Test
    public void appAddressesOpenOnlyKnownScreens() {
        BookURLMatcher.MatchResult topic = BookURLMatcher.getInstance().match("reader://event/topic?id=7");
        assertEquals(BookURLMatcher.MATCH_SCHEMA, topic.match_result);
        assertEquals("event", topic.host);
        assertEquals("7", topic.id);
        Intent opened = open("reader://event/topic?id=7");
        assertEquals(TopicInteractionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("type_id"));
        // An unknown path under a known host starts no activity, so open returns null.
        assertNull(open("reader://event/other?id=7"));
    }
}
