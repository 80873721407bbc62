/*
 * Drives the category book list under Robolectric against the test server, checking both what the
 * list shows and the requests the server recorded. Each test either reaches the list from the
 * categories tab or launches it directly with its intent extras. It then waits on row counts
 * before it taps, scrolls or changes the adapter. For a normal category the filter rows sit in row
 * 0 as the list's header, so book n is read from row n + 1. A category without those rows starts
 * its books at row 0.
 */
package com.alretec.reader.activity.booklist;

import static com.alretec.reader.frgt.user.StoreFlow.categorySections;
import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.items;
import static com.alretec.reader.frgt.user.StoreFlow.launch;
import static com.alretec.reader.frgt.user.StoreFlow.openCategories;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.scrollToEnd;
import static com.alretec.reader.frgt.user.StoreFlow.quiet;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.adapter.booklist.CommonBookAdapter;
import com.alretec.reader.entities.CommonBookItem;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J5: a category's books with the order, charge and status rows, page by page. */
@RunWith(RobolectricTestRunner.class)
public class BookClassifyListActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, so the next test does not start with the screens this one left
        // through StoreFlow.
        StoreFlow.closeAll();
    }

    /**
     * The cast holds only while the layout's loadmore_recyclerview is a LoadMoreRecycerView; every
     * test reads rows and counts through it.
     */
    private static LoadMoreRecycerView list(BookClassifyListActivity a) {
        return (LoadMoreRecycerView) a.findViewById(R.id.loadmore_recyclerview);
    }

    /** The title of the n-th book (the filter rows are the list's header). */
    private static String title(BookClassifyListActivity a, int n) {
        // Row 0 holds the filter head, so the first book (n = 0) is row 1 and the second (n = 1)
        // is row 2.
        return text(row(list(a), n + 1), R.id.title);
    }

    @Test
    public void aCategoryFromTheTabPagesToItsEnd() {
        // Tapping cell 0 in the grid of section row 1 opens that category, and follow picks up the
        // BookClassifyListActivity the main screen started.
        MainActivity main = openCategories();
        tap(row((RecyclerView) row(categorySections(), 1).findViewById(R.id.grid_view), 0));
        BookClassifyListActivity city = follow(main, BookClassifyListActivity.class);
        LoadMoreRecycerView list = list(city);
        waitFor(() -> items(list, true) == 1);
        assertEquals("青石街的灯", title(city, 0));
        // The category has two books over two pages: reaching the end asks for page 2 and adds the
        // second book.
        scrollToEnd(list);
        waitFor(() -> items(list, true) == 2);
        assertEquals("雨巷来信", title(city, 1));
        // A second scroll to the end after the last page must ask for nothing. quiet() comes
        // before the counts so any request that scroll set off would already be recorded.
        scrollToEnd(list);
        quiet();
        assertEquals(1, requests("a=apiCategoryBookList", "page=2").size());
        assertTrue(requests("a=apiCategoryBookList", "page=3").isEmpty());

        // Row 2 is the second book, 雨巷来信, because row 0 is the filter head. Its detail page gets
        // book id 5003 and book type "0".
        tap(row(list, 2));
        Intent detail = shadowOf(city).getNextStartedActivity();
        assertEquals("5003", detail.getStringExtra("detail_book_url_id"));
        assertEquals("0", detail.getStringExtra("book_type"));
    }

    /**
     * Starts the list directly with the extras the activity reads: the category id, a title and
     * whether the id is a tag rather than a category.
     */
    private static BookClassifyListActivity open(String id, boolean byTag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookClassifyListActivity.class);
        i.putExtra("classify_list_id", id);
        i.putExtra("classify_list_title", "t");
        i.putExtra("CLASSIFY_LIST_BY_TAG", byTag);
        return launch(BookClassifyListActivity.class, i);
    }

    /** Each choice asks again from page 1 with its value; a choice that leaves nothing shows nothing. */
    @Test
    public void theChoicesChangeTheRequest() {
        BookClassifyListActivity city = open("1", false);
        LoadMoreRecycerView list = list(city);
        waitFor(() -> items(list, true) == 1);

        // Each filter tap starts again from page 1 with the full order, charge and status triple.
        // A charge or status not yet chosen goes out as -1, so the bestseller tap asks with
        // order=consume&vip=-1&over=-1.
        tap(city.findViewById(R.id.tv_order_bestseller));
        waitFor(() -> requests("order=consume&vip=-1&over=-1", "page=1").size() == 1);
        waitFor(() -> "雨巷来信".equals(title(city, 0)));

        // The charge and status rows stay hidden until the expand control is tapped, and tapping a
        // value inside them needs them shown.
        assertFalse(city.findViewById(R.id.ll_filter_more).isShown());
        tap(city.findViewById(R.id.ll_filter_expand));
        assertTrue(city.findViewById(R.id.ll_filter_more).isShown());
        tap(city.findViewById(R.id.tv_charge_free));
        waitFor(() -> requests("order=consume&vip=0&over=-1").size() == 1);
        waitFor(() -> "青石街的灯".equals(title(city, 0)));
        // Free plus serial (vip=0, over=0) matches no book, so the list drops to zero rows rather
        // than keeping the books from before.
        tap(city.findViewById(R.id.tv_status_serial));
        waitFor(() -> requests("order=consume&vip=0&over=0").size() == 1);
        waitFor(() -> items(list, true) == 0);
        // Switching only the charge to paid keeps the serial status, so the request carries
        // vip=1&over=0 and 雨巷来信 comes back.
        tap(city.findViewById(R.id.tv_charge_paid));
        waitFor(() -> requests("order=consume&vip=1&over=0").size() == 1);
        waitFor(() -> items(list, true) == 1 && "雨巷来信".equals(title(city, 0)));

        // the same choice again asks nothing
        int asked = requests("a=apiCategoryBookList").size();
        tap(city.findViewById(R.id.tv_charge_paid));
        quiet();
        assertEquals(asked, requests("a=apiCategoryBookList").size());
    }

    /** A category of publish books has no choices and opens its books as publish books. */
    @Test
    public void publishBooksOpenAsPublishBooks() {
        BookClassifyListActivity life = open("3", false);
        LoadMoreRecycerView list = list(life);
        // Category 3 holds publish books and has no filter head, so its first book is row 0
        // itself.
        waitFor(() -> "城市植物笔记".equals(text(row(list, 0), R.id.title)));
        android.view.View choices = life.findViewById(R.id.ll_filter_head);
        // The head may be missing from the layout or only hidden, and both pass.
        assertTrue(choices == null || !choices.isShown());
        // Cleared before the tap that should start the detail page, as in the other tests that
        // open a page from a row.
        CommonMethod.resetLastCallTime();
        tap(row(list, 0));
        Intent detail = shadowOf(life).getNextStartedActivity();
        assertEquals("2001", detail.getStringExtra("detail_book_url_id"));
        // Publish books open with book type "2", where the first test's category book opened with
        // "0".
        assertEquals("2", detail.getStringExtra("book_type"));
    }

    /** A choice whose request fails before any paging says so in the footer. */
    @Test
    public void aFailedChoiceShowsTheFailureInTheFooter() {
        BookClassifyListActivity city = open("1", false);
        LoadMoreRecycerView list = list(city);
        waitFor(() -> items(list, true) == 1);
        // The server stops after the first page has loaded, so only the filter's page-1 request
        // fails.
        server().stop();
        tap(city.findViewById(R.id.tv_order_bestseller));
        quiet();
        // With the head in row 0 and one book in row 1, row 2 is the footer, which must be visible
        // and show the load-failure text.
        android.view.View footer = row(list, 2);
        assertEquals(android.view.View.VISIBLE, footer.findViewById(R.id.recycler_footer).getVisibility());
        assertEquals(city.getString(R.string.footview_load_fail), text(footer, R.id.footer_prompt_text));
    }

    /** With auto load turned off, reaching the end asks for no next page. */
    @Test
    public void noNextPageIsAskedWithAutoLoadOff() {
        BookClassifyListActivity city = open("1", false);
        LoadMoreRecycerView list = list(city);
        waitFor(() -> items(list, true) == 1);
        // Auto load is turned off after the first page is in, so the scroll below is the only
        // thing that could ask for page 2.
        list.setAutoLoadMoreEnable(false);
        scrollToEnd(list);
        quiet();
        assertTrue(requests("a=apiCategoryBookList", "page=2").isEmpty());
    }

    /** Rows a caller changes in its own adapter, and announces there, show in the list. */
    @Test
    public void rowsAnnouncedOnTheCallersOwnAdapterShow() {
        BookClassifyListActivity city = open("1", false);
        LoadMoreRecycerView list = list(city);
        waitFor(() -> items(list, true) == 1);
        // A fresh adapter replaces the activity's own. From then on the rows come only from
        // setItems on this adapter, with no filter head, so the book is row 0.
        CommonBookAdapter books = new CommonBookAdapter(city);
        list.setAdapter(books);
        for (String title : new String[]{"新书", "另一本"}) {
            // Two rounds check that a later setItems replaces the row already shown and does not
            // only fill the first one.
            books.setItems(oneBook(title));
            assertEquals(title, text(row(list, 0), R.id.title));
        }
    }

    /** A list of one book with this title, as the server's rows read. */
    private static ArrayList<CommonBookItem> oneBook(String title) {
        ArrayList<CommonBookItem> items = new ArrayList<>();
        // The title goes into the JSON text unescaped, so it must hold no quote or backslash. The
        // id and word fields are there because the server's rows carry them.
        items.add(new Gson().fromJson("{\"id\":\"9\",\"word\":\"1000\",\"title\":\"" + title + "\"}",
                CommonBookItem.class));
        return items;
    }

    /** A header turned on before its view is given adds no blank row: the footer follows the last book. */
    @Test
    public void aHeaderWithoutItsViewAddsNoRow() {
        BookClassifyListActivity city = open("1", false);
        LoadMoreRecycerView list = list(city);
        waitFor(() -> items(list, true) == 1);
        CommonBookAdapter books = new CommonBookAdapter(city);
        list.setAdapter(books);
        // The header is switched on with no header view given. The book must still be row 0 and
        // the footer row 1, with no empty row before the book.
        list.setHeaderEnable(true);
        books.setItems(oneBook("新书"));
        assertEquals("新书", text(row(list, 0), R.id.title));
        assertNotNull(row(list, 1).findViewById(R.id.recycler_footer));
    }
}
