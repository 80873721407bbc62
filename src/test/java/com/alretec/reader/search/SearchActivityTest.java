/*
 * Drives SearchActivity through taps and typing against the test server. It checks both the views
 * shown and the requests sent, filtered by query fragments through StoreFlow.requests. The
 * activity is opened from the store's title bar or launched directly. It can also be launched in
 * pick mode, with search_enter_from 1 and a callback name; there, choosing a book finishes the
 * activity with a result instead of opening the detail screen. Books put on the local shelf feed
 * both the typed-word matches and the recent list. StoreFlow.closeAll ends open activities after
 * each test.
 */
package com.alretec.reader.search;

import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.launch;
import static com.alretec.reader.frgt.user.StoreFlow.quiet;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.scrollToEnd;
import static com.alretec.reader.frgt.user.StoreFlow.settle;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.frgt.user.RecommendFragment;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: search from the title bar's search button: hot words, suggestions, results, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void tearDown() {
        StoreFlow.closeAll();
    }

    /**
     * Setting the text fires the activity's text watcher. settle lets the suggestion request it
     * triggers finish.
     */
    private static void type(SearchActivity s, String word) {
        ((EditText) s.findViewById(R.id.search_input)).setText(word);
        settle();
    }

    private static LoadMoreRecycerView results(SearchActivity s) {
        return (LoadMoreRecycerView) s.findViewById(R.id.search_result_list);
    }

    private static int resultCount(SearchActivity s) {
        // The adapter holds one row beyond the results, so one is subtracted: an adapter count of
        // 3 means 2 results.
        return results(s).getRealAdapter().getItemCount() - 1;
    }

    /** Row i of the suggestions (after the shelf matches' header), as the list builds it. */
    private static View suggestion(SearchActivity s, int i) {
        // Position 0 is the shelf matches' header, so suggestion i is at i + 1. getView builds a
        // fresh row because no view is passed for reuse.
        ListView list = (ListView) s.findViewById(R.id.search_suggest_list);
        return list.getAdapter().getView(i + 1, null, list);
    }

    @Test
    public void hotWordsSuggestionsResultsAndHistory() {
        MainActivity main = StoreFlow.openStore();
        tap(RecommendFragment.getInstance().getView().findViewById(R.id.shelf_title_search_ibtn));
        SearchActivity search = follow(main, SearchActivity.class);
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.search_hot_words);
        // Waits for four hot words from the server. History stays hidden because nothing has been
        // searched yet.
        waitFor(() -> hot.getChildCount() == 4);
        assertFalse(search.findViewById(R.id.search_history_layout).isShown());

        type(search, "雨");
        ListView suggestions = (ListView) search.findViewById(R.id.search_suggest_list);
        // A count of 2 is the header plus one suggestion.
        waitFor(() -> suggestions.getAdapter().getCount() == 2);
        assertEquals("雨巷来信", text(suggestion(search, 0), R.id.tv_search_think_title));
        // The word is sent URL-encoded as UTF-8, and exactly one think request was made for it.
        assertEquals(1, requests("a=think", "wd=%E9%9B%A8").size());
        type(search, "林");
        waitFor(() -> suggestions.getAdapter().getCount() == 2
                && "林远".equals(text(suggestion(search, 0), R.id.tv_search_think_title)));
        // the author suggestion searches the author's books, page by page
        tap(suggestion(search, 0).findViewById(R.id.ll_search_think_root));
        // The author search returns one result on its first page.
        waitFor(() -> resultCount(search) == 1);
        assertTrue(results(search).isShown());
        assertEquals("林远", text(row(results(search), 0), R.id.author));
        // Scrolling to the end loads page 2. A second scroll after the last result must ask for no
        // page 3, as the next assertions check.
        scrollToEnd(results(search));
        waitFor(() -> resultCount(search) == 2);
        scrollToEnd(results(search));
        quiet();
        assertEquals(1, requests("a=apiSearch", "p=2").size());
        assertTrue(requests("a=apiSearch", "p=3").isEmpty());

        tap(row(results(search), 1));
        // Outside pick mode, tapping a result starts the detail screen with the book's url id.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("5003", detail.getStringExtra("detail_book_url_id"));

        // back to an empty box: the search is in the history, a tap on it searches again
        tap(search.findViewById(R.id.search_clear));
        ViewGroup history = (ViewGroup) search.findViewById(R.id.search_history_list);
        // History shows when the box is empty, with the last searched word first.
        assertTrue(search.findViewById(R.id.search_history_layout).isShown());
        assertEquals("林远", ((TextView) history.getChildAt(0)).getText().toString());
        tap(hot.getChildAt(0));
        // A hot word runs its own page-1 search. That makes two page-1 requests, counting the
        // earlier author search.
        waitFor(() -> requests("a=apiSearch", "p=1").size() == 2);
        tap(search.findViewById(R.id.search_clear));
        // Clearing history hides its layout and empties the stored search records.
        tap(search.findViewById(R.id.search_history_clear));
        assertFalse(search.findViewById(R.id.search_history_layout).isShown());
        assertTrue(BookInfoMod.getInstance().getSearchInfos().isEmpty());
    }

    /** An empty box searches nothing; a word nothing matches says so. */
    @Test
    public void emptyAndFruitlessSearches() {
        SearchActivity search = launch(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // A box of only spaces counts as empty: no search or think request is sent, and the home
        // view stays.
        type(search, "   ");
        tap(search.findViewById(R.id.search_button));
        quiet();
        assertTrue(requests("a=apiSearch").isEmpty());
        assertTrue(requests("a=think").isEmpty());
        assertTrue(search.findViewById(R.id.search_home).isShown());

        type(search, "无此书");
        tap(search.findViewById(R.id.search_button));
        waitFor(() -> search.findViewById(R.id.search_empty).isShown());
        // The empty message must be the search_no_result string resource.
        assertEquals(search.getString(R.string.search_no_result), text(search.getWindow().getDecorView(), R.id.search_empty));
        assertEquals(0, resultCount(search));
    }

    /**
     * Puts book 1002, with url id 5002, on the local shelf by hand. It is then the one shelf match
     * while typing and the one recent book.
     */
    private static void shelve() {
        BaseBook book = new BaseBook();
        book.setId(1002);
        book.setUrl_id(5002);
        book.setBookType("0");
        book.setTitle("星海航线");
        book.setAuthor("周启");
        BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);
    }

    /**
     * Pick mode: search_enter_from 1 plus a callback name, which is handed back in the result.
     */
    private static SearchActivity pick() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        i.putExtra("search_enter_from", 1);
        i.putExtra("search_exit_callback", "onBookPicked");
        return launch(SearchActivity.class, i);
    }

    /** While typing, books on the shelf whose title holds the word are offered too, to read at once. */
    @Test
    public void shelfBooksMatchWhileTyping() {
        shelve();
        SearchActivity search = launch(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        type(search, "星海");
        ListView list = (ListView) search.findViewById(R.id.search_suggest_list);
        waitFor(() -> {
            // Row 0 is the local matches' view. It gains children once a shelf book's title holds
            // the word.
            ViewGroup local = (ViewGroup) list.getAdapter().getView(0, null, list);
            return local.getChildCount() > 0;
        });
        ViewGroup local = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("星海航线", text(local.getChildAt(0), R.id.tv_search_think_title));
        // its read button opens it in the reader as the shelf does
        tap(local.getChildAt(0).findViewById(R.id.iv_read));
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // The reader opens with the same action and book extra the shelf uses.
        assertEquals("action.fromShelf", reader.getAction());
        assertEquals(1002, ((BaseBook) reader.getSerializableExtra("book")).getId());
    }

    /** Started to pick a book (from a web page), the chosen book goes back to the caller. */
    @Test
    public void pickingABookReturnsIt() {
        SearchActivity search = pick();
        type(search, "星海");
        tap(search.findViewById(R.id.search_button));
        waitFor(() -> resultCount(search) == 1);
        // In pick mode the search request carries search_type=1.
        assertEquals(1, requests("a=apiSearch", "search_type=1").size());
        tap(row(results(search), 0));
        assertTrue(search.isFinishing());
        // Finishing with result code 1 returns the book's url id, name, author and the callback
        // name to the caller.
        assertEquals(1, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("5002", result.getStringExtra("search_book_id"));
        assertEquals("星海航线", result.getStringExtra("search_book_name"));
        assertEquals("周启", result.getStringExtra("search_book_author"));
        assertEquals("onBookPicked", result.getStringExtra("search_exit_callback"));
    }

    /** A book read lately (on the shelf) is offered at once and returns under the id results use. */
    @Test
    public void aRecentlyReadBookCanBePicked() {
        shelve();
        SearchActivity search = pick();
        RecyclerView recent = (RecyclerView) search.findViewById(R.id.search_recent_list);
        // Waits for an adapter to be set and filled, since the recent list loads after the screen
        // starts.
        waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1);
        assertEquals("星海航线", text(row(recent, 0), R.id.tv_book_name));
        tap(row(recent, 0));
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        // The returned id is url id 5002, not shelf id 1002, matching what a search result
        // returns.
        assertEquals("5002", result.getStringExtra("search_book_id"));
        assertEquals("周启", result.getStringExtra("search_book_author"));
    }
}
