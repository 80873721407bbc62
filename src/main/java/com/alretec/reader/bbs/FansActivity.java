/*
 * Shows a paged list of one user's followers, whose passid comes from the launching intent.
 * loadData fetches page 1 and, on a status-1 response, records the page count and fills the list
 * through showFans. onLoadMore then fetches page currentPage + 1 and appends it, moving
 * currentPage forward only after a non-empty page arrives. Tapping a fan opens that user's info
 * screen, after a CommonMethod.checkThrottle check.
 */
package com.alretec.reader.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.bbs.model.FansEntity;
import com.alretec.reader.bbs.model.response.FansResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.List;

public class FansActivity extends BaseTitleActivity implements FansAdapter.FansItemClickListener, LoadMoreRecycerView.OnLoadMoreListener {
    @BindView(R.id.rv_fans)
    LoadMoreRecycerView mRVFans;
    @BindView(R.id.ll_no_record_layout)
    LinearLayout mLLNoRecordLayout;

    private String passId;
    /**
     * Last page loaded into the list; loadData sets it back to 1.
     */
    private int    currentPage = 1;
    /**
     * Total pages from the server, 999 until the first response arrives; onLoadMore stops
     * requesting once currentPage reaches it.
     */
    private int    pageCount   = 999;

    private FansAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // passId is read before super.onCreate runs, so it is set before anything that base call
        // does.
        readIntentExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(2130903072, null);
        ButterKnife.bind(this, contentView);
        adapter = new FansAdapter(this);
        adapter.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    protected void loadData() {
        // Without a passid no request is made and the screen goes straight to the error state.
        if (TextUtils.isEmpty(passId)) {
            setLoadingState(StateLayout.LoadState.ERROR);
        } else {
            // Always requests page 1, so a reload starts paging over.
            BookApi.fetchFollowerList(1, passId, new JsonResponseCallback<FansResponse>() {
                @Override
                public void onSuccess(FansResponse o) {
                    handleResponse((FansResponse) o);
                }

                public void handleResponse(FansResponse response) {
                    if (response == null || response.getStatus() != 1) {
                        setLoadingState(StateLayout.LoadState.ERROR);
                    } else {
                        FansEntity fansEntity = response.getData();
                        if (fansEntity == null) {
                            setLoadingState(StateLayout.LoadState.ERROR);
                        } else {
                            List<FansEntity.FansItemEntity> fans = fansEntity.getList();
                            // A response with a null or empty list still counts as success;
                            // showFans then shows the no-record layout.
                            setLoadingState(StateLayout.LoadState.SUCCEED);
                            pageCount = fansEntity.getPage_count();
                            showFans(fans);
                            currentPage = 1;
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // setLoadState gets 1 here at the last page and for a bad or empty response, 0 after a
        // page is appended, and 2 when the request fails.
        if (currentPage >= pageCount) {
            // 加载完毕
            mRVFans.setLoadState(1);
            return;
        }
        // For example, with currentPage 2 and pageCount 5 this requests page 3, and on success
        // currentPage becomes 3; at currentPage 5 no request is made.
        BookApi.fetchFollowerList(currentPage + 1, passId, new JsonResponseCallback<FansResponse>() {
            @Override
            public void onSuccess(FansResponse o) {
                handleResponse((FansResponse) o);
            }

            public void handleResponse(FansResponse response) {
                if (response == null || response.getStatus() != 1) {
                    mRVFans.setLoadState(1);
                } else {
                    FansEntity fansEntity = response.getData();
                    if (fansEntity == null) {
                        mRVFans.setLoadState(1);
                    } else {
                        List<FansEntity.FansItemEntity> fans = fansEntity.getList();
                        if (fans == null || fans.size() == 0) {
                            mRVFans.setLoadState(1);
                        } else {
                            adapter.appendItems(fans);
                            mRVFans.setLoadState(0);
                            // Moved forward only after items are appended, so any other outcome
                            // leaves currentPage unchanged.
                            currentPage += 1;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mRVFans.setLoadState(2);
            }
        });
    }

    @Override
    protected String getTitle2() {
        return getResources().getString(2131165259);
    }

    @Override
    public void onItemClick(View view, FansEntity.FansItemEntity item) {
        openFanProfile(item);
    }

    // 用户信息
    private void openFanProfile(FansEntity.FansItemEntity fansItemEntity) {
        // A true result from the throttle check drops the tap without opening anything.
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        if (fansItemEntity != null) {
            CommonMethod.reportEvent(this, "my_fans_totalck");
            // The fan's passid is passed on as a string.
            CommonMethod.openUserGeneralInfo(this, String.valueOf(fansItemEntity.getPassid()));
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        passId = intent.getStringExtra("bbs_query_info_passid");
    }

    private void showFans(List<FansEntity.FansItemEntity> fanEntities) {
        if (fanEntities == null || fanEntities.isEmpty()) {
            mLLNoRecordLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The adapter is attached only when there is at least one fan; with an empty first page
        // the list gets no adapter and only the empty layout shows.
        DividerDecoration decoration = new DividerDecoration(this, 1, true, true, 1);
        mRVFans.addItemDecoration(decoration);
        mRVFans.setItemAnimator(null);
        adapter.setItems(fanEntities);
        mRVFans.setAdapter(adapter);

        // With one page or fewer, load-more is marked finished at once; otherwise auto load-more
        // is switched on with this activity as its listener.
        if (pageCount <= 1) {
            mRVFans.setLoadState(1);
        } else {
            mRVFans.setAutoLoadMoreEnable(true);
            mRVFans.setOnLoadMoreListener(this);
        }
    }
}
