/*
 * Shows a paged list of book blocks fetched from a URL passed in the launching Intent, which also
 * supplies the title. The class overrides createContentView, loadData and getTitle2 of
 * BaseTitleActivity. loadData fetches the first page and sets the screen's overall loading state.
 * Later pages arrive through onLoadMore, which is hooked up only when the first response reports
 * more than one page. Tapping a block opens that book by its id.
 */
package com.alretec.reader.activity.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.adapter.booklist.BookBlockAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.entities.response.BookBlockResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.ArrayList;

public class BookBlockListActivity extends BaseTitleActivity implements BookBlockAdapter.BlockClickListener,
        LoadMoreRecycerView.OnLoadMoreListener {
    @BindView(2131624135)
    LoadMoreRecycerView mList;
    private BookBlockAdapter adapter;
    private String blockTitle;
    private String blockUrl;
    /**
     * Number of the last page loaded. The first request counts as page 1, so the first load-more
     * asks for page 2. It grows only after a non-empty page arrives.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are stored before super.onCreate, so any override of this class reached from
        // it already sees the title and URL.
        Intent i = getIntent();
        this.blockTitle = i.getStringExtra("block_list_title");
        this.blockUrl = i.getStringExtra("block_list_url");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(2130903075, null);
        ButterKnife.bind(this, contentView);
        this.mList.addItemDecoration(new DividerDecoration(this, 1, 0));
        // The adapter reports block taps back to this activity through onBlockClick.
        this.adapter = new BookBlockAdapter(this);
        this.adapter.setListener(this);
        this.mList.setAdapter(this.adapter);
        this.mList.setNestedScrollingEnabled(false);
        return contentView;
    }

    @Override
    protected void loadData() {
        requestBlockList();
    }

    @Override
    protected String getTitle2() {
        return this.blockTitle;
    }

    private void requestBlockList() {
        // The first page uses the block URL unchanged, with no page number appended.
        String url = this.blockUrl;
        BookApi.fetchAuthorized(url, new JsonResponseCallback<BookBlockResponse>() {
            @Override
            public void onSuccess(BookBlockResponse o) {
                handleResponse((BookBlockResponse) o);
            }

            public void handleResponse(BookBlockResponse response) {
                // A missing response, a status other than 1, or an empty list all put the screen
                // in the ERROR state rather than showing an empty list.
                if (response == null || response.getStatus() != 1) {
                    BookBlockListActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                ArrayList<BookBlockResponse.BookBlock> data = response.getData();
                if (data == null || data.size() == 0) {
                    BookBlockListActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                BookBlockListActivity.this.setLoadingState(StateLayout.LoadState.SUCCEED);
                Integer pageCount = response.getPageCount();
                // Paging is only enabled when the server reports more than one page.
                if (pageCount != null && pageCount.intValue() > 1) {
                    // A null pageCount is treated like a single page, so neither auto load-more
                    // nor the listener is set.
                    BookBlockListActivity.this.mList.setAutoLoadMoreEnable(true);
                    BookBlockListActivity.this.mList.setOnLoadMoreListener(BookBlockListActivity.this);
                }
                if (data != null) {
                    BookBlockListActivity.this.adapter.setBlocks(data);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                BookBlockListActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    @Override
    public void onBlockClick(String bookId) {
        CommonMethod.openBookById(this, bookId);
    }

    @Override
    public void onLoadMore() {
        // The next page number is appended to the block URL.
        String url = this.blockUrl + "" + (this.currentPage + 1);
        // Example: with currentPage 1 the request goes to blockUrl followed by "2". Because
        // currentPage advances only after a non-empty page, a failed or empty page is requested
        // again on the next load-more.
        BookApi.fetchAuthorized(url, new JsonResponseCallback<BookBlockResponse>() {
            @Override
            public void onSuccess(BookBlockResponse o) {
                handleResponse((BookBlockResponse) o);
            }

            public void handleResponse(BookBlockResponse response) {
                // The list's load state is set to 1 after a bad status or an empty page, 0 after a
                // page is appended, and 2 on request failure.
                if (response == null || response.getStatus() != 1) {
                    BookBlockListActivity.this.mList.setLoadState(1);
                    return;
                }
                ArrayList<BookBlockResponse.BookBlock> data = response.getData();
                if (data == null || data.size() == 0) {
                    BookBlockListActivity.this.mList.setLoadState(1);
                } else {
                    BookBlockListActivity.this.mList.setLoadState(0);
                    BookBlockListActivity.this.adapter.appendBlocks(data);
                    // Incremented only after appending, so it keeps matching the last page shown.
                    BookBlockListActivity.this.currentPage++;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                BookBlockListActivity.this.mList.setLoadState(2);
            }
        });
    }
}
