/*
 * Tests the category tab of the main screen. StoreFlow opens it and waits for four sections. The
 * test then taps one part of each section in turn and reads the intent MainActivity recorded,
 * checking its target screen and extras. It ends with a pull to refresh. Since every intent read
 * consumes one recorded start, the taps and reads must alternate in this order.
 */
package com.alretec.reader.frgt.user;

import static com.alretec.reader.frgt.user.StoreFlow.main;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.booklist.BookClassifyListActivity;
import com.alretec.reader.activity.booklist.BookRankListAcivity;
import com.alretec.reader.activity.booklist.BookTagListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: the category tab: ranks, categories, hot tags and topics, each opening its list. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest {

    @After
    public void tearDown() {
        // Destroys the screens this test started, newest first, and empties StoreFlow's list.
        // ClassifyFragment is reached through a shared getInstance(), so without this the next
        // test could meet a view of a destroyed screen.
        StoreFlow.closeAll();
    }

    /**
     * Looked up through the fragment on each call, so it always returns the list of the current
     * view.
     */
    static RecyclerView sections() {
        return StoreFlow.categorySections();
    }

    static MainActivity openCategories() {
        return StoreFlow.openCategories();
    }

    /**
     * Robolectric's shadow hands out recorded starts oldest first and removes each one it returns,
     * so each call must follow exactly one tap.
     */
    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachPartOpensItsList() {
        MainActivity main = openCategories();
        // Row 0 of the section list holds the rank grid. row() scrolls the position into place and
        // fails if no holder exists there.
        RecyclerView ranks = (RecyclerView) row(sections(), 0).findViewById(R.id.rank_grid_view);
        assertEquals("点击榜", text(row(ranks, 0), R.id.rank_title));
        // The tap goes to the inner rank_layout of the second rank, not to the row view, because
        // that is the view the expected start comes from.
        tap(row(ranks, 1).findViewById(R.id.rank_layout));
        Intent rank = started(main);
        assertEquals(BookRankListAcivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("畅销榜", rank.getStringExtra("rank_list_title"));
        assertEquals("consume", rank.getStringExtra("rank_list_act"));

        View categories = row(sections(), 1);
        assertEquals("分类", text(categories, R.id.classify));
        // The category section hides its "more" view, unlike the tag and topic headers tapped
        // below.
        assertFalse(categories.findViewById(R.id.more).isShown());
        View city = row((RecyclerView) categories.findViewById(R.id.grid_view), 0);
        assertEquals("2本", text(city, R.id.word));
        tap(city);
        Intent category = started(main);
        assertEquals(BookClassifyListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("1", category.getStringExtra("classify_list_id"));
        // The default passed is true, so this passes only when the extra is present and false, not
        // merely missing.
        assertFalse(category.getBooleanExtra("CLASSIFY_LIST_BY_TAG", true));

        View tags = row(sections(), 2);
        tap(row((RecyclerView) tags.findViewById(R.id.grid_view), 1));
        Intent tag = started(main);
        assertEquals("12", tag.getStringExtra("classify_list_id"));
        assertEquals("成长", tag.getStringExtra("classify_list_title"));
        // Here the default is false, so the extra must be present and true for a tag.
        assertTrue(tag.getBooleanExtra("CLASSIFY_LIST_BY_TAG", false));
        // Tapping the header of the tag section opens the full tag list, not a single tag.
        tap(tags.findViewById(R.id.classify_layout));
        assertEquals(BookTagListActivity.class.getName(), started(main).getComponent().getClassName());

        View topics = row(sections(), 3);
        tap(topics.findViewById(R.id.classify_layout));
        Intent all = started(main);
        assertEquals(BrowserFrgtActivity.class.getName(), all.getComponent().getClassName());
        // Only the prefix is checked, since a param value follows it; the base comes from the test
        // server.
        assertTrue(all.getStringExtra("url").startsWith(server().baseUrl() + "app/index.php?c=topic&a=all&param="));

        // pull to refresh asks again
        ClassifyFragment.getInstance().onRefresh();
        // Two requests: one from opening the tab and one from this refresh. waitFor settles the
        // looper before each check.
        waitFor(() -> requests("c=bookStore&a=apiIndex").size() == 2);
    }
}
