/*
 * Drives the search screen through a presenter and shows one of three panels at a time: the home
 * panel with hot words and history while the box is empty, the suggestion list while text is
 * typed, and the paged result list after a search. Edits flow into onKeywordTyped, which asks the
 * presenter for suggestions. search() resets paging and requests page 1, and the presenter answers
 * through the show* callbacks. keyword, currentPage, pendingPage and pageCount are shared between
 * those requests and callbacks, and late answers are checked against them. In pick mode a tapped
 * result or recent book is returned to the caller instead of being opened.
 */
package com.alretec.reader.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.adapter.booklist.CommonBookAdapter;
import com.alretec.reader.adapter.booklist.LinkedCommonBookAdapter;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.CommonBookItem;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.search.model.HotWordsEntity;
import com.alretec.reader.search.model.SearchInfoEntity;
import com.alretec.reader.search.model.SearchRepository;
import com.alretec.reader.search.model.SearchResultEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.FlowLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索: hot words and history while the box is empty, suggestions (with matching shelf books)
 * while typing, paged results after a search. Started with search_enter_from=1 it picks a book
 * for a web page: the tapped book goes back with setResult(1).
 */
public class SearchActivity extends BaseActivity implements SearchContract.SearchView,
        LoadMoreRecycerView.OnLoadMoreListener {

    /**
     * Caps on how many hot words and recent shelf books are shown; longer lists from the presenter
     * are cut, not paged.
     */
    private static final int MAX_HOT_WORDS = 10;
    private static final int MAX_RECENT_BOOKS = 10;

    private SearchContract.SearchPresenter presenter;
    /**
     * True when launched with search_enter_from equal to 1 and fixed for the activity's life; it
     * decides which result adapter is built, so only one of resultAdapter and pickResultAdapter is
     * ever non-null.
     */
    private boolean pickMode;
    /**
     * Handed back unchanged in the result Intent by returnBook.
     */
    private String exitCallback;
    /**
     * Sent with every suggestion and search request: "1" in pick mode, "0" otherwise.
     */
    private String searchType;

    private EditText input;
    private View homeLayout;
    private FlowLayout hotWordsLayout;
    private LinearLayout historyList;
    private View historyLayout;
    private View suggestLayout;
    private LinearLayout localBooks;
    private SearchThinkAdapter thinkAdapter;
    private LoadMoreRecycerView resultList;
    private TextView emptyView;
    private LinkedCommonBookAdapter resultAdapter;
    private BookCommentSearchAdapter pickResultAdapter;

    /**
     * The text that the current suggestions or results belong to; showLocalSearchResult compares
     * answers against it to drop those for older text.
     */
    private String keyword = "";
    /**
     * Set only while search() writes the word into the box, so the TextWatcher does not treat that
     * write as typing.
     */
    private boolean typingSuppressed;
    /**
     * Paging state: currentPage is the last page shown, pendingPage the page requested and not yet
     * answered, pageCount the total from the last result; search() sets them to 0, 1 and 0.
     */
    private int currentPage;
    private int pendingPage;
    private int pageCount;

    @Override
    protected void onSetContentView() {
        Intent intent = getIntent();
        pickMode = intent.getIntExtra("search_enter_from", 0) == 1;
        exitCallback = intent.getStringExtra("search_exit_callback");
        searchType = pickMode ? "1" : "0";
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void onInitView() {
        input = (EditText) findViewById(R.id.search_input);
        homeLayout = findViewById(R.id.search_home);
        hotWordsLayout = (FlowLayout) findViewById(R.id.search_hot_words);
        historyLayout = findViewById(R.id.search_history_layout);
        historyList = (LinearLayout) findViewById(R.id.search_history_list);
        suggestLayout = findViewById(R.id.search_suggest_layout);
        resultList = (LoadMoreRecycerView) findViewById(R.id.search_result_list);
        emptyView = (TextView) findViewById(R.id.search_empty);

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty, which search() ignores.
                search(input.getText().toString().trim());
            }
        });
        findViewById(R.id.search_hot_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.reload();
            }
        });
        findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearSearchRecords();
                // Passing null clears the list on screen at once and hides the whole history
                // section, without waiting for the presenter.
                showSearchRecords(null);
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search and done actions and a hardware Enter all start a search; returning
                // true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(input.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reaches onKeywordTyped, including clearing the box and the write made
                // by search(); typingSuppressed filters out the latter.
                onKeywordTyped(s.toString().trim());
            }
        });

        ListView suggestList = (ListView) findViewById(R.id.search_suggest_list);
        localBooks = new LinearLayout(this);
        localBooks.setOrientation(LinearLayout.VERTICAL);
        // Shelf matches sit in a non-selectable header above the server suggestions, so both
        // scroll as one list; the header is emptied on each keystroke and refilled by
        // showLocalSearchResult.
        suggestList.addHeaderView(localBooks, null, false);
        thinkAdapter = new SearchThinkAdapter(this, new ArrayList<SearchInfoEntity>());
        if (pickMode) {
            thinkAdapter.setMode(1);
        }
        suggestList.setAdapter(thinkAdapter);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setItemAnimator(null);
        if (pickMode) {
            pickResultAdapter = new BookCommentSearchAdapter(this);
            pickResultAdapter.setMode(BookCommentSearchAdapter.MODE_RESULT);
            pickResultAdapter.enableHighlight();
            pickResultAdapter.setItemClickListener(new BookCommentSearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, CommonBookItem item) {
                    returnBook(item);
                }
            });
            resultList.setAdapter(pickResultAdapter);
            pickResultAdapter.setParentAdapter(resultList.getRealAdapter());
        } else {
            resultAdapter = new LinkedCommonBookAdapter(this);
            resultAdapter.enableHtml();
            resultAdapter.setAuthorHighlight(true);
            resultAdapter.setListener(new CommonBookAdapter.BookClickListener() {
                @Override
                public void onBookClick(int position, String id) {
                    if (!CommonMethod.checkThrottle(500L)) {
                        CommonMethod.openBookById(SearchActivity.this, id);
                    }
                }
            });
            resultList.setAdapter(resultAdapter);
            resultAdapter.setNotifier(resultList.getRealAdapter());
        }
        resultList.setAutoLoadMoreEnable(true);
        resultList.setOnLoadMoreListener(this);
        showPanel(homeLayout);
    }

    @Override
    protected void onInitData() {
        // The instance is not kept here; it reaches the presenter field through setPresenter, and
        // start() below relies on that having happened.
        new SearchPresenterImpl(new SearchRepository(), this);
        presenter.start();
        if (pickMode) {
            presenter.loadRecentReading();
        }
        // A word passed in at launch is searched at once, which fills the box and shows the result
        // panel.
        String word = getIntent().getStringExtra("search_enter_with_word");
        if (!TextUtils.isEmpty(word)) {
            search(word.trim());
        }
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A tapped suggestion: one with a link opens it, the others search their text.
     */
    public void openSuggestion(String url, String title) {
        // A link takes precedence over the title; when both are empty the tap does nothing.
        if (!TextUtils.isEmpty(url)) {
            CommonMethod.openUrl(this, url);
        } else if (!TextUtils.isEmpty(title)) {
            search(title);
        }
    }

    @Override
    public void showHotWords(List<HotWordsEntity> list) {
        hotWordsLayout.removeAllViews();
        if (list == null) {
            return;
        }
        // Only the first MAX_HOT_WORDS entries are scanned, so blank names lower the count shown:
        // with 12 words and the 3rd blank, 9 appear.
        for (int i = 0; i < list.size() && i < MAX_HOT_WORDS; i++) {
            if (!TextUtils.isEmpty(list.get(i).getName())) {
                addWord(hotWordsLayout, R.layout.item_search_hot_word, list.get(i).getName());
            }
        }
    }

    @Override
    public void showSearchRecords(List<SearchInfoEntity> list) {
        historyList.removeAllViews();
        // Null and empty lists both hide the history section; only null needs the early return,
        // since an empty list just adds nothing.
        historyLayout.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
        if (list == null) {
            return;
        }
        for (SearchInfoEntity record : list) {
            addWord(historyList, R.layout.item_search_history, record.getTitle());
        }
    }

    /**
     * A tappable word (hot word or history entry) that searches itself.
     */
    private void addWord(ViewGroup container, int layout, final String word) {
        TextView view = (TextView) getLayoutInflater().inflate(layout, container, false);
        view.setText(word);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(word);
            }
        });
        container.addView(view);
    }

    @Override
    public void showRecentReading(List<ShelfInfo> list) {
        List<CommonBookItem> books = new ArrayList<>();
        if (list != null) {
            for (ShelfInfo info : list) {
                // Only shelf entries of type 0 supply a book; other entries, books whose type is
                // "1", and any beyond the first MAX_RECENT_BOOKS kept ones are dropped.
                BaseBook book = info.getType() == 0 ? info.getBook() : null;
                if (book != null && !"1".equals(book.getBookType()) && books.size() < MAX_RECENT_BOOKS) {
                    books.add(toItem(book));
                }
            }
        }
        // The section is hidden when nothing qualifies, but the adapter below is still built with
        // the empty list.
        findViewById(R.id.search_recent_layout).setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
        RecyclerView recentList = (RecyclerView) findViewById(R.id.search_recent_list);
        // A new adapter is built on every call, so a repeated call replaces the list rather than
        // adding to it.
        BookCommentSearchAdapter recentAdapter = new BookCommentSearchAdapter(this);
        recentAdapter.setMode(BookCommentSearchAdapter.MODE_RECENT);
        recentAdapter.setParentAdapter(recentAdapter);
        recentAdapter.setItemClickListener(new BookCommentSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CommonBookItem item) {
                returnBook(item);
            }
        });
        recentList.setLayoutManager(new LinearLayoutManager(this));
        recentList.setNestedScrollingEnabled(false);
        recentList.setAdapter(recentAdapter);
        recentAdapter.setItems(books);
    }

    @Override
    public void showLocalSearchResult(String word, List<BaseBook> list) {
        // An answer for text that has since changed is dropped, so the header never shows matches
        // for older input.
        if (word.equals(keyword)) {
            thinkAdapter.bindBookList(localBooks, list, word);
        }
    }

    @Override
    public void showSuggestions(List<SearchInfoEntity> list) {
        // Suggestions that arrive after a search or after the box is cleared are ignored, because
        // the suggestion panel is hidden by then.
        if (suggestLayout.getVisibility() == View.VISIBLE) {
            thinkAdapter.updateData(list, keyword);
        }
    }

    @Override
    public void showSearchResult(SearchResultEntity entity) {
        // pendingPage, not currentPage, says which page this answer is for: 1 after search(),
        // currentPage + 1 after onLoadMore().
        int page = pendingPage;
        // A failure shows the failure text only on the first page; a failed later page keeps the
        // rows already shown. In both cases the list gets load state 2.
        if (entity == null) {
            if (page == 1) {
                emptyView.setText(R.string.search_failed);
                emptyView.setVisibility(View.VISIBLE);
            }
            resultList.setLoadState(2);
            return;
        }
        // A missing list is treated as an empty page.
        ArrayList<CommonBookItem> items = entity.getList() != null ? entity.getList() : new ArrayList<CommonBookItem>();
        currentPage = page;
        pageCount = entity.getPageCount();
        // Page 1 replaces the adapter's items and decides whether the no-result text shows; later
        // pages are appended.
        if (page == 1) {
            if (pickMode) {
                pickResultAdapter.setItems(items);
            } else {
                resultAdapter.setItems(items);
            }
            emptyView.setText(R.string.search_no_result);
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (pickMode) {
            pickResultAdapter.appendItems(items);
        } else {
            resultAdapter.appendItems(items);
        }
        // State 1, the one onLoadMore sets when no page is left, is used once the last reported
        // page is reached or a page comes back empty; with pageCount 3, page 3 gives 1 and a
        // non-empty page 2 gives 0.
        resultList.setLoadState(currentPage >= pageCount || items.isEmpty() ? 1 : 0);
    }

    @Override
    public void onLoadMore() {
        // Before any result both values are 0, so a load-more fired then ends at once with state 1
        // and requests nothing.
        if (currentPage >= pageCount) {
            resultList.setLoadState(1);
            return;
        }
        // Set before the request so that showSearchResult appends the answer instead of replacing
        // the list.
        pendingPage = currentPage + 1;
        presenter.searchBooks(keyword, String.valueOf(pendingPage), searchType);
    }

    private void onKeywordTyped(String word) {
        if (typingSuppressed) {
            return;
        }
        keyword = word;
        // Clearing the box goes back to the home panel and reloads history, which may now include
        // the last search.
        if (TextUtils.isEmpty(word)) {
            presenter.loadSearchRecords();
            showPanel(homeLayout);
            return;
        }
        showPanel(suggestLayout);
        // Old suggestions and shelf matches are wiped at once, so the panel never shows entries
        // for earlier text while the new requests run.
        thinkAdapter.updateData(new ArrayList<SearchInfoEntity>(), word);
        localBooks.removeAllViews();
        // Shelf matches are looked up only outside pick mode; in pick mode the header stays empty.
        if (!pickMode) {
            presenter.loadLocalSearchResult(word);
        }
        presenter.loadServiceSuggestions(word, searchType);
    }

    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        keyword = word;
        // setText fires afterTextChanged before it returns, so without the flag this write would
        // also send suggestion and shelf lookups for the word being searched.
        typingSuppressed = true;
        input.setText(word);
        // Puts the cursor after the last character.
        input.setSelection(word.length());
        typingSuppressed = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        // The word is recorded before the request, whatever the request's outcome.
        presenter.addSearchRecord(word);
        emptyView.setVisibility(View.GONE);
        if (pickMode) {
            // Old results are cleared before the panel is shown, so page 1 starts from an empty
            // list.
            pickResultAdapter.setItems(null);
        } else {
            resultAdapter.setItems(new ArrayList<CommonBookItem>());
        }
        showPanel(resultList);
        // With these values, a load-more fired before page 1 arrives finds currentPage >=
        // pageCount and does not request page 2.
        currentPage = 0;
        pageCount = 0;
        pendingPage = 1;
        presenter.searchBooks(word, "1", searchType);
    }

    private void showPanel(View panel) {
        // After each call exactly one of the three panels is visible; the empty text belongs to
        // the result panel and is hidden with the other two.
        homeLayout.setVisibility(panel == homeLayout ? View.VISIBLE : View.GONE);
        suggestLayout.setVisibility(panel == suggestLayout ? View.VISIBLE : View.GONE);
        resultList.setVisibility(panel == resultList ? View.VISIBLE : View.GONE);
        if (panel != resultList) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void returnBook(CommonBookItem item) {
        Intent data = new Intent();
        data.putExtra("search_exit_callback", exitCallback);
        data.putExtra("search_book_id", item.getId());
        // Titles and authors from the results may carry keyword HTML, so they are returned as
        // plain text.
        data.putExtra("search_book_author", plain(item.getAuthor()));
        data.putExtra("search_book_name", plain(item.getTitle()));
        data.putExtra("search_book_cover", item.getImage_link());
        // The caller receives result code 1 together with the exitCallback it passed in.
        setResult(1, data);
        finish();
    }

    private static String plain(String html) {
        // Null or empty input is returned unchanged; otherwise tags are stripped and entities
        // decoded, so "<em>a</em>b" becomes "ab".
        return TextUtils.isEmpty(html) ? html : Html.fromHtml(html).toString();
    }

    private static CommonBookItem toItem(BaseBook book) {
        JsonObject json = new JsonObject();
        // the store names a web book by its url_id, as search results do
        json.addProperty("id", String.valueOf(book.getUrl_id() > 0 ? book.getUrl_id() : book.getId()));
        json.addProperty("title", book.getTitle());
        json.addProperty("author", book.getAuthor());
        json.addProperty("image_link", book.getImage_link());
        // Only id, title, author and image_link are set in the JSON; any other field of the item
        // is left unset by the parse.
        return MainApplication.getGson().fromJson(json, CommonBookItem.class);
    }
}
