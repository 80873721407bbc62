/*
 * Shows one ranking as a numbered book list, loading its first page in loadData and each further
 * page as the list scrolls to the end through onLoadMore. currentPage and totalPages are shared by
 * both loaders: the first load resets currentPage to 1 and takes totalPages from the response, and
 * each later page adds one to currentPage only after it has arrived. Tapping a book opens its
 * detail screen, subject to a throttle check.
 */
package com.alretec.reader.activity.booklist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.adapter.booklist.CommonBookAdapter;
import com.alretec.reader.adapter.booklist.LinkedCommonBookAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.entities.CommonBookItem;
import com.alretec.reader.entities.response.BookClassifyResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.ArrayList;

/**
 * 排行榜: one ranking (extra rank_list_act) as a numbered book list, loaded page by page.
 */
public class BookRankListAcivity extends BaseTitleActivity implements CommonBookAdapter.BookClickListener,
        LoadMoreRecycerView.OnLoadMoreListener {
    /**
     * Title extra, shown as the screen title through getTitle2().
     */
    private String title;
    /**
     * Ranking extra, sent with every fetchRank call, for the first page and for each later page.
     */
    private String act;
    private LoadMoreRecycerView listView;
    private LinkedCommonBookAdapter adapter;
    /**
     * Number of the last page loaded: 0 before the first response, 1 after it, then one more for
     * each appended page.
     */
    private int currentPage = 0;
    /**
     * Stays high until the first response replaces it with the server's page count, so load-more
     * keeps asking for pages until then.
     */
    private int totalPages = 999;

    @Override
    protected View createContentView() {
        Intent i = getIntent();
        this.title = i.getStringExtra("rank_list_title");
        this.act = i.getStringExtra("rank_list_act");
        View contentView = LayoutInflater.from(this).inflate(2130903075, null);
        this.listView = (LoadMoreRecycerView) contentView.findViewById(2131624135);
        this.adapter = new LinkedCommonBookAdapter(this);
        this.adapter.enableRank();
        this.adapter.setListener(this);
        this.listView.addItemDecoration(new DividerDecoration(this, 1, 1));
        // With no item animator, rows that change are redrawn in place without animation.
        this.listView.setItemAnimator(null);
        this.listView.setAdapter(this.adapter);
        // The adapter's change notices go to the adapter the list view reports as its real one,
        // not to the adapter set on the line before.
        this.adapter.setNotifier(this.listView.getRealAdapter());
        this.listView.setAutoLoadMoreEnable(true);
        this.listView.setOnLoadMoreListener(this);
        return contentView;
    }

    @Override
    protected void loadData() {
        // Always asks for page 1, so a reload replaces the whole list instead of appending to it.
        BookApi.fetchRank(this.act, 1, new JsonResponseCallback<BookClassifyResponse>() {
            @Override
            public void onSuccess(BookClassifyResponse response) {
                // A missing response, a status other than 1 or missing data all show the error
                // state, and the list is left as it was.
                if (response == null || response.getStatus() != 1 || response.getData() == null) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                BookClassifyResponse.Data data = response.getData();
                totalPages = data.getPageCount();
                setLoadingState(StateLayout.LoadState.SUCCEED);
                ArrayList<CommonBookItem> books = data.getList();
                // A null list becomes an empty one, so the screen still shows success, with no
                // rows.
                adapter.setItems(books != null ? books : new ArrayList<CommonBookItem>());
                currentPage = 1;
                // Example: with a page count of 1 the list is marked at once with state 1, the
                // same state onLoadMore sets when no pages remain.
                if (currentPage >= totalPages) {
                    listView.setLoadState(1);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    @Override
    protected String getTitle2() {
        return this.title;
    }

    @Override
    public void onLoadMore() {
        // Example with 3 pages: after the first load currentPage is 1, then pages 2 and 3 are
        // fetched and counted; at 3 >= 3 the list gets state 1 and no request is sent.
        if (this.currentPage >= this.totalPages) {
            this.listView.setLoadState(1);
            return;
        }
        BookApi.fetchRank(this.act, this.currentPage + 1, new JsonResponseCallback<BookClassifyResponse>() {
            @Override
            public void onSuccess(BookClassifyResponse response) {
                // A bad or empty page is treated like the end of the list: the list gets state 1
                // and currentPage is not advanced.
                if (response == null || response.getStatus() != 1 || response.getData() == null
                        || response.getData().getList() == null || response.getData().getList().isEmpty()) {
                    listView.setLoadState(1);
                    return;
                }
                adapter.appendItems(response.getData().getList());
                listView.setLoadState(0);
                // Counted only after a successful append, so after a failure (state 2) the next
                // onLoadMore asks for the same page again.
                currentPage++;
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                listView.setLoadState(2);
            }
        });
    }

    @Override
    public void onBookClick(int position, String bookId) {
        // The detail opens only when checkThrottle(300L) returns false; the type "0" is passed
        // along to openBookDetailWithType.
        if (!CommonMethod.checkThrottle(300L)) {
            CommonMethod.openBookDetailWithType(this, bookId, "0");
        }
    }
}
