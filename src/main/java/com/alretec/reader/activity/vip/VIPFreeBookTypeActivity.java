package com.alretec.reader.activity.vip;

import android.widget.AbsListView;

import com.alretec.reader.api.BookApi;

import org.json.JSONObject;

/**
 * The free books of one type (extras title and type), a page at a time ({list, page_count}); the
 * next page loads when the list is scrolled to its end.
 */
public class VIPFreeBookTypeActivity extends VipListActivity {
    private int type;
    private int page = 1;
    private int pageCount = 1;
    private boolean loading;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onInitData() {
        type = getIntent().getIntExtra("type", 0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && page < pageCount) {
                    load(page + 1);
                }
            }
        });
        load(1);
    }

    private void load(int pageToLoad) {
        loading = true;
        page = pageToLoad;
        BookApi.fetchFreeBooksByType(type, pageToLoad, loader());
    }

    @Override
    protected void onData(JSONObject data) {
        loading = false;
        if (data != null) {
            pageCount = data.optInt("page_count", page);
            addBooks(data.optJSONArray("list"));
        }
    }

    @Override
    protected void onLoadFailed() {
        // the page asked for is not loaded: the next scroll to the end asks for it again
        loading = false;
        page--;
    }
}
