/*
 * Walks from the category tab into a rank list and checks its numbering, its paging and its link
 * to a book's detail. openCategories starts the main screen, and the first category section's rank
 * grid opens the rank screen. follow then picks up the activity that the tap started. The list is
 * scrolled to its end until three one-book pages have arrived, and the recorded server requests
 * show that page 3 was asked for once and page 4 never.
 */
package com.alretec.reader.activity.booklist;

import static com.alretec.reader.frgt.user.StoreFlow.categorySections;
import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.items;
import static com.alretec.reader.frgt.user.StoreFlow.openCategories;
import static com.alretec.reader.frgt.user.StoreFlow.quiet;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.scrollToEnd;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: a rank from the category tab: numbered books, page by page to the last. */
@RunWith(RobolectricTestRunner.class)
public class BookRankListAcivityTest {

    @After
    public void tearDown() {
        StoreFlow.closeAll();
    }

    @Test
    public void theRankIsNumberedAndPagedToItsEnd() {
        MainActivity main = openCategories();
        RecyclerView ranks = (RecyclerView) row(categorySections(), 0).findViewById(R.id.rank_grid_view);
        tap(row(ranks, 0).findViewById(R.id.rank_layout));
        BookRankListAcivity rank = follow(main, BookRankListAcivity.class);
        assertEquals("点击榜", text(rank.getWindow().getDecorView(), R.id.title_bar_center));
        LoadMoreRecycerView list = (LoadMoreRecycerView) rank.findViewById(R.id.loadmore_recyclerview);
        // The first page carries one book, so the test waits for that one row before reading it.
        waitFor(() -> items(list, false) == 1);
        View first = row(list, 0);
        assertEquals("星海航线", text(first, R.id.title));
        assertEquals("1", text(first, R.id.rank));

        for (int n = 2; n <= 3; n++) {
            // n changes inside the loop, and a lambda may only capture effectively final locals,
            // so the expected floor is copied first: the test waits for more than 1 row, then for
            // more than 2.
            int before = n - 1;
            scrollToEnd(list);
            waitFor(() -> items(list, false) > before);
        }
        assertEquals("青石街的灯", text(row(list, 1), R.id.title));
        assertEquals("3", text(row(list, 2), R.id.rank));
        // A further scroll past the third page must not fetch again: the log holds exactly one
        // request for page 3 and none for page 4.
        scrollToEnd(list);
        quiet();
        assertEquals(1, requests("c=rank&a=apiRank", "act=click", "p=3").size());
        assertTrue(requests("c=rank&a=apiRank", "p=4").isEmpty());

        // Row 2, the book ranked 3, opens its detail with id 5003 and book type 0.
        tap(row(list, 2));
        Intent detail = shadowOf(rank).getNextStartedActivity();
        assertEquals("5003", detail.getStringExtra("detail_book_url_id"));
        assertEquals("0", detail.getStringExtra("book_type"));
    }
}
