/*
 * Lists the books of one category or tag, with three rows of filter options above the list, and
 * loads further pages as the user scrolls. createContentView reads the id, tag flag and title from
 * the Intent, places the bound filter header on top of a load-more list, and resets each row to
 * its first option. loadData then fetches page 1 and sets the overall loading state. Picking a
 * different option updates filterSelections and calls requestFirstPage, which replaces the list;
 * onLoadMore appends the next page. Every request sends the three values getFilterParam derives
 * from filterSelections, and all of them share currentPage and totalPages.
 */
package com.alretec.reader.activity.booklist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.adapter.booklist.CommonBookAdapter;
import com.alretec.reader.adapter.booklist.LinkedCommonBookAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.entities.CommonBookItem;
import com.alretec.reader.entities.response.BookClassifyResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.ArrayList;

public class BookClassifyListActivity extends BaseTitleActivity implements CommonBookAdapter.BookClickListener,
        LoadMoreRecycerView.OnLoadMoreListener {
    private String classifyId;
    /**
     * Placeholder arrays. Binding replaces them with the three views of each row, and each view's
     * position in the array is the option index kept in filterSelections.
     */
    @BindViews({2131624145, 2131624146, 2131624147})
    TextView[] mBySell = new TextView[3];
    @BindViews({2131624138, 2131624139, 2131624140})
    TextView[] mByClassic = new TextView[3];
    @BindViews({2131624148, 2131624149, 2131624150})
    TextView[] mByStatus = new TextView[3];
    @BindView(2131624141)
    LinearLayout mExpandBtn;
    @BindView(2131624144)
    LinearLayout mExpandLayout;
    @BindView(2131624142)
    TextView mExpandWord;
    @BindView(2131624143)
    ImageView mExpandIcon;
    @BindView(2131624137)
    LinearLayout mHeadLayout;
    private LinkedCommonBookAdapter adapter;
    /**
     * Selected option per row: slot 0 is the mByClassic row, slot 1 mBySell and slot 2 mByStatus.
     * Each value lies from 0 to 2 and indexes that row's array.
     */
    private int[] filterSelections = new int[3];
    /**
     * When the CLASSIFY_LIST_BY_TAG extra is true, isBook is never read from the response and
     * stays true.
     */
    private boolean isByTag;
    /**
     * Decides the type code passed when a book is opened. A false value from loadData also hides
     * the filter header.
     */
    private boolean isBook = true;
    private LoadMoreRecycerView listView;
    private Base2345SwipeRefreshLayout refreshLayout;
    private String title;
    /**
     * Last page in the list. It stays 0 until the first successful load and is reset to 1 whenever
     * a first page is loaded.
     */
    private int currentPage = 0;
    /**
     * Page count from the last first page that had data. The initial 999 limits onLoadMore only
     * before any count has arrived.
     */
    private int totalPages = 999;

    @Override
    protected View createContentView() {
        // The id, tag flag and title must be set before loadData builds its request or getTitle2
        // returns the title.
        Intent i = getIntent();
        this.classifyId = i.getStringExtra("classify_list_id");
        this.isByTag = i.getBooleanExtra("CLASSIFY_LIST_BY_TAG", false);
        this.title = i.getStringExtra("classify_list_title");
        View contentView = LayoutInflater.from(this).inflate(2130903076, null);
        this.listView = (LoadMoreRecycerView) contentView.findViewById(2131624135);
        this.refreshLayout = (Base2345SwipeRefreshLayout) contentView.findViewById(2131624136);
        // The refresh layout itself is disabled here. Only requestFirstPage toggles its refreshing
        // indicator.
        this.refreshLayout.setEnabled(false);
        // The filter header is a separate layout. Binding against it means every bound id must lie
        // inside it, and the same header is then added as the list's header view.
        LinearLayout headView = (LinearLayout) LayoutInflater.from(this).inflate(2130903077, null);
        headView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ButterKnife.bind(this, headView);
        // Must follow the bind because it uses the bound views. It also sets every selection to 0.
        resetFilterViews();
        this.adapter = new LinkedCommonBookAdapter(this);
        this.adapter.setListener(this);
        this.listView.addItemDecoration(new DividerDecoration(this, 1, 1));
        this.listView.setItemAnimator(null);
        this.listView.setAdapter(this.adapter);
        this.adapter.setNotifier(this.listView.getRealAdapter());
        this.listView.addHeaderView(headView);
        this.listView.setHeaderEnable(true);
        // Load-more is enabled before any data arrives. If it fires before loadData succeeds,
        // currentPage is 0 and totalPages 999, so it asks for page 1.
        this.listView.setAutoLoadMoreEnable(true);
        this.listView.setOnLoadMoreListener(this);
        return contentView;
    }

    @Override
    protected void loadData() {
        // Requests page 1 with the current filters. Only this request changes the overall loading
        // state, and only it can hide the header.
        BookApi.fetchCategoryBookList(this.isByTag, this.classifyId, getFilterParam(0), getFilterParam(1), getFilterParam(2), 1, new JsonResponseCallback<BookClassifyResponse>() {
            @Override
            public void onSuccess(BookClassifyResponse o) {
                handleResponse(o);
            }

            public void handleResponse(BookClassifyResponse response) {
                if (response == null || response.getStatus() != 1) {
                    BookClassifyListActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                BookClassifyResponse.Data data = response.getData();
                if (data == null) {
                    BookClassifyListActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                // Unlike the other handlers, a null or empty list is not treated as an error here;
                // it goes to the adapter as is.
                ArrayList<CommonBookItem> books = data.getList();
                // Only a category list consults is_book. When that is false, the filter header is
                // hidden, the list header is disabled, and onBookClick later passes type code 2.
                if (!BookClassifyListActivity.this.isByTag) {
                    BookClassifyListActivity.this.isBook = data.is_book();
                    if (!BookClassifyListActivity.this.isBook) {
                        BookClassifyListActivity.this.mHeadLayout.setVisibility(View.GONE);
                        BookClassifyListActivity.this.listView.setHeaderEnable(false);
                    }
                }
                BookClassifyListActivity.this.totalPages = data.getPageCount();
                BookClassifyListActivity.this.setLoadingState(StateLayout.LoadState.SUCCEED);
                BookClassifyListActivity.this.adapter.setItems(books);
                BookClassifyListActivity.this.currentPage = 1;
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                BookClassifyListActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    @Override
    protected String getTitle2() {
        return this.title;
    }

    /**
     * Restores the start state: the expand panel is hidden, and in each row the first option gets
     * color 2131492871 while the other two get 2131492922, matching all selections at 0.
     */
    private void resetFilterViews() {
        this.mExpandLayout.setVisibility(View.GONE);
        this.mExpandWord.setText("");
        this.mExpandIcon.setBackgroundResource(2130837880);
        this.mByClassic[0].setTextColor(getResources().getColor(2131492871));
        this.mByClassic[1].setTextColor(getResources().getColor(2131492922));
        this.mByClassic[2].setTextColor(getResources().getColor(2131492922));
        this.mBySell[0].setTextColor(getResources().getColor(2131492871));
        this.mBySell[1].setTextColor(getResources().getColor(2131492922));
        this.mBySell[2].setTextColor(getResources().getColor(2131492922));
        this.mByStatus[0].setTextColor(getResources().getColor(2131492871));
        this.mByStatus[1].setTextColor(getResources().getColor(2131492922));
        this.mByStatus[2].setTextColor(getResources().getColor(2131492922));
        this.filterSelections[0] = 0;
        this.filterSelections[1] = 0;
        this.filterSelections[2] = 0;
    }

    @OnClick(2131624141)
    public void expandOrNot() {
        // Toggles the expandable panel and swaps the icon, reporting a fold or unfold event on
        // each tap.
        if (this.mExpandLayout.getVisibility() == View.VISIBLE) {
            this.mExpandLayout.setVisibility(View.GONE);
            this.mExpandWord.setText("");
            this.mExpandIcon.setBackgroundResource(2130837880);
            CommonMethod.reportEvent(this, "category_detail_fold");
            return;
        }
        this.mExpandLayout.setVisibility(View.VISIBLE);
        this.mExpandWord.setText("");
        this.mExpandIcon.setBackgroundResource(2130837883);
        CommonMethod.reportEvent(this, "category_detail_unfold");
    }

    @OnClick({2131624138, 2131624139, 2131624140})
    public void onLineOneClick(TextView textView) {
        // A click is ignored whenever CommonMethod.checkThrottle(300L) returns true.
        if (!CommonMethod.checkThrottle(300L)) {
            // Each case first checks whether the tapped option is already selected and, if so,
            // returns without a request. Otherwise it recolors the old option through its stored
            // index before overwriting that index, colors the new one and breaks out to
            // requestFirstPage. Example: with filterSelections[0] at 2, tapping the first view
            // sets mByClassic[2] to 2131492922 and mByClassic[0] to 2131492871, stores 0, and
            // reloads with the order value click.
            switch (textView.getId()) {
                case 2131624138:
                    if (this.filterSelections[0] != 0) {
                        CommonMethod.reportEvent(this, "category_detail_hot");
                        this.mByClassic[this.filterSelections[0]].setTextColor(getResources().getColor(2131492922));
                        this.mByClassic[0].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[0] = 0;
                        break;
                    }
                    return;
                case 2131624139:
                    if (this.filterSelections[0] != 1) {
                        CommonMethod.reportEvent(this, "category_detail_bestseller");
                        this.mByClassic[this.filterSelections[0]].setTextColor(getResources().getColor(2131492922));
                        this.mByClassic[1].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[0] = 1;
                        break;
                    }
                    return;
                case 2131624140:
                    if (this.filterSelections[0] != 2) {
                        CommonMethod.reportEvent(this, "category_detail_update");
                        this.mByClassic[this.filterSelections[0]].setTextColor(getResources().getColor(2131492922));
                        this.mByClassic[2].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[0] = 2;
                        break;
                    }
                    return;
            }
            // An id matching none of the cases also reaches this line and reloads with the
            // selections unchanged.
            requestFirstPage();
        }
    }

    @OnClick({2131624145, 2131624146, 2131624147})
    public void onLineTwoClick(TextView textView) {
        // Same pattern as onLineOneClick, kept in filterSelections[1] and the mBySell array.
        if (!CommonMethod.checkThrottle(300L)) {
            switch (textView.getId()) {
                case 2131624145:
                    if (this.filterSelections[1] != 0) {
                        CommonMethod.reportEvent(this, "category_detail_allcharge");
                        this.mBySell[this.filterSelections[1]].setTextColor(getResources().getColor(2131492922));
                        this.mBySell[0].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[1] = 0;
                        break;
                    }
                    return;
                case 2131624146:
                    if (this.filterSelections[1] != 1) {
                        CommonMethod.reportEvent(this, "category_detail_nocharge");
                        this.mBySell[this.filterSelections[1]].setTextColor(getResources().getColor(2131492922));
                        this.mBySell[1].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[1] = 1;
                        break;
                    }
                    return;
                case 2131624147:
                    if (this.filterSelections[1] != 2) {
                        CommonMethod.reportEvent(this, "category_detail_docharge");
                        this.mBySell[this.filterSelections[1]].setTextColor(getResources().getColor(2131492922));
                        this.mBySell[2].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[1] = 2;
                        break;
                    }
                    return;
            }
            requestFirstPage();
        }
    }

    @OnClick({2131624148, 2131624149, 2131624150})
    public void onLineThreeClick(TextView textView) {
        // Same pattern again, kept in filterSelections[2] and the mByStatus array.
        if (!CommonMethod.checkThrottle(300L)) {
            switch (textView.getId()) {
                case 2131624148:
                    if (this.filterSelections[2] != 0) {
                        CommonMethod.reportEvent(this, "category_detail_allstatus");
                        this.mByStatus[this.filterSelections[2]].setTextColor(getResources().getColor(2131492922));
                        this.mByStatus[0].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[2] = 0;
                        break;
                    }
                    return;
                case 2131624149:
                    if (this.filterSelections[2] != 1) {
                        CommonMethod.reportEvent(this, "category_detail_endstatus");
                        this.mByStatus[this.filterSelections[2]].setTextColor(getResources().getColor(2131492922));
                        this.mByStatus[1].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[2] = 1;
                        break;
                    }
                    return;
                case 2131624150:
                    if (this.filterSelections[2] != 2) {
                        CommonMethod.reportEvent(this, "category_detail_serialstatus");
                        this.mByStatus[this.filterSelections[2]].setTextColor(getResources().getColor(2131492922));
                        this.mByStatus[2].setTextColor(getResources().getColor(2131492871));
                        this.filterSelections[2] = 2;
                        break;
                    }
                    return;
            }
            requestFirstPage();
        }
    }

    @Override
    public void onBookClick(int position, String bookId) {
        // Book taps are throttled as well. The type code is "0" by default and "2" when the first
        // response marked the category as not books.
        if (!CommonMethod.checkThrottle(300L)) {
            String typeCode = "0";
            if (!this.isBook) {
                typeCode = "2";
            }
            CommonMethod.openBookDetailWithType(this, bookId, typeCode);
        }
    }

    @Override
    public void onLoadMore() {
        // Example: after a first page reporting 3 pages, currentPage is 1, so load-more requests
        // page 2 and then page 3. The next call stops here with load state 1 and sends no request.
        if (this.currentPage >= this.totalPages) {
            this.listView.setLoadState(1);
            return;
        }
        // Sends the same three filter values as page 1, so the appended page continues the current
        // filter.
        BookApi.fetchCategoryBookList(this.isByTag, this.classifyId, getFilterParam(0), getFilterParam(1), getFilterParam(2), this.currentPage + 1, new JsonResponseCallback<BookClassifyResponse>() {
            @Override
            public void onSuccess(BookClassifyResponse o) {
                handleResponse(o);
            }

            public void handleResponse(BookClassifyResponse response) {
                // Load state codes used throughout: 1 for a bad status or nothing to add, 0 after
                // a successful append or first page, and 2 on request failure.
                if (response == null || response.getStatus() != 1) {
                    BookClassifyListActivity.this.listView.setLoadState(1);
                    return;
                }
                BookClassifyResponse.Data data = response.getData();
                if (data == null) {
                    BookClassifyListActivity.this.listView.setLoadState(1);
                    return;
                }
                ArrayList<CommonBookItem> items = data.getList();
                // A missing or empty page leaves currentPage unchanged, so the next load-more asks
                // for the same page again.
                if (items == null || items.size() == 0) {
                    BookClassifyListActivity.this.listView.setLoadState(1);
                    return;
                }
                BookClassifyListActivity.this.adapter.appendItems(items);
                BookClassifyListActivity.this.listView.setLoadState(0);
                // Advanced only after the items are appended, keeping it equal to the last page
                // shown.
                BookClassifyListActivity.this.currentPage++;
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                BookClassifyListActivity.this.listView.setLoadState(2);
            }
        });
    }

    /**
     * Reloads page 1 for the current filters and replaces the list while the refresh indicator
     * shows. Unlike loadData, it never changes the overall loading state.
     */
    private void requestFirstPage() {
        BookApi.cancelRequest(3);
        BookApi.fetchCategoryBookList(this.isByTag, this.classifyId, getFilterParam(0), getFilterParam(1), getFilterParam(2), 1, new JsonResponseCallback<BookClassifyResponse>() {
            @Override
            public void onStart() {
                // If the indicator is shown, it is switched off first and then switched on again
                // in a posted Runnable. The on call therefore runs after the current message on
                // the view's queue.
                if (BookClassifyListActivity.this.refreshLayout.isShown()) {
                    BookClassifyListActivity.this.refreshLayout.setRefreshing(false);
                }
                BookClassifyListActivity.this.refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        BookClassifyListActivity.this.refreshLayout.setRefreshing(true);
                    }
                });
            }

            @Override
            public void onFinish() {
                // The indicator stays on for 600 ms after onFinish before it is hidden.
                BookClassifyListActivity.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BookClassifyListActivity.this.refreshLayout.setRefreshing(false);
                    }
                }, 600L);
            }

            @Override
            public void onSuccess(BookClassifyResponse o) {
                handleResponse(o);
            }

            public void handleResponse(BookClassifyResponse response) {
                // A bad status keeps the current items. A missing data object or an empty list
                // clears them by passing null to setItems.
                if (response == null || response.getStatus() != 1) {
                    BookClassifyListActivity.this.listView.setLoadState(1);
                    return;
                }
                BookClassifyResponse.Data data = response.getData();
                if (data == null) {
                    BookClassifyListActivity.this.adapter.setItems(null);
                    BookClassifyListActivity.this.listView.setLoadState(1);
                    return;
                }
                ArrayList<CommonBookItem> items = data.getList();
                if (items == null || items.size() == 0) {
                    BookClassifyListActivity.this.adapter.setItems(null);
                    BookClassifyListActivity.this.listView.setLoadState(1);
                    return;
                }
                // currentPage and totalPages change only when the new first page has items. After
                // an empty result they keep the values from the previous filter.
                BookClassifyListActivity.this.totalPages = data.getPageCount();
                BookClassifyListActivity.this.listView.setLoadState(0);
                BookClassifyListActivity.this.adapter.setItems(items);
                BookClassifyListActivity.this.currentPage = 1;
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                BookClassifyListActivity.this.listView.setLoadState(2);
            }
        });
    }

    // Maps the selected option of a filter row (0: order, 1: charge, 2: status) to its request value.
    private String getFilterParam(int category) {
        // Example: with every selection at 0 the three calls return click, -1 and -1; with
        // filterSelections {2, 1, 2} they return update, 0 and 0. A category or selection outside
        // 0 to 2 falls through to null.
        if (category == 0) {
            if (this.filterSelections[0] == 0) {
                return "click";
            }
            if (this.filterSelections[0] == 1) {
                return "consume";
            }
            if (this.filterSelections[0] == 2) {
                return "update";
            }
        } else if (category == 1) {
            if (this.filterSelections[1] == 0) {
                return "-1";
            }
            if (this.filterSelections[1] == 1) {
                return "0";
            }
            if (this.filterSelections[1] == 2) {
                return "1";
            }
        } else if (category == 2) {
            // In this row index 1 maps to "1" and index 2 to "0", the reverse of the second row's
            // last two values.
            if (this.filterSelections[2] == 0) {
                return "-1";
            }
            if (this.filterSelections[2] == 1) {
                return "1";
            }
            if (this.filterSelections[2] == 2) {
                return "0";
            }
        }
        return null;
    }
}
