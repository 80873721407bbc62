/*
 * Lists the accounts followed by the user whose pass id arrives in the launching Intent, fetched
 * page by page through BookApi.fetchAttentionList. loadData requests page 1, and onFirstPageLoaded
 * stores the server's page count and shows either the list or the empty layout. When the list asks
 * for more, onLoadMore requests currentPage + 1 until the page count is reached, and
 * onNextPageLoaded appends that page. currentPage and pageCount are shared by these callbacks, so
 * the first page must load before any later one is requested.
 */
package com.alretec.reader.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.bbs.model.FollowEntity;
import com.alretec.reader.bbs.model.response.FollowResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.List;

public class FollowUserActivity extends BaseTitleActivity implements FollowAdapter.FollowItemClickListener, LoadMoreRecycerView.OnLoadMoreListener {

    @BindView(R.id.id_FollowList_rv_list) LoadMoreRecycerView mRVFollow;
    @BindView(R.id.id_LL_not_record_layout) LinearLayout mLLNoRecordLayout;
    private String passId;
    private FollowAdapter adapter;

    /**
     * currentPage is the last page shown and starts at 1. pageCount starts high so that nothing is
     * capped until the first response replaces it.
     */
    private int currentPage = 1;
    private int pageCount = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // passId is set before super.onCreate, so any base-class setup run inside it already sees
        // the value.
        readPassId();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.user_follow_dialog, null);
        ButterKnife.bind(this, view);
        adapter = new FollowAdapter(this);
        adapter.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void loadData() {

        // Without a pass id there is no user to query, so the error state shows and no request is
        // sent.
        if (TextUtils.isEmpty(passId)) {
            setLoadingState(StateLayout.LoadState.ERROR);
            return;
        }

        BookApi.fetchAttentionList(1, passId, new JsonResponseCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse response) {
                onFirstPageLoaded(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    @Override
    public void onLoadMore() {

        // load states passed to the list: 0 idle, 1 nothing more to load, 2 load failed
        if (currentPage >= pageCount) {
            mRVFollow.setLoadState(1);
            return;
        } else {
            BookApi.fetchAttentionList(currentPage + 1, passId, new JsonResponseCallback<FollowResponse>() {
                @Override
                public void onSuccess(FollowResponse response) {
                    onNextPageLoaded(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mRVFollow.setLoadState(2);
                }
            });
        }

    }

    @Override
    protected String getTitle2() {
        return getResources().getString(R.string.user_follow_dialog_title);
    }

    @Override
    public void onItemClick(View view, FollowEntity.FollowItemEntity followItemEntity) {
        // Returns early when checkThrottle(500L) is true or the item is null. Otherwise it reports
        // the click and opens that user's info by pass id.
        if (CommonMethod.checkThrottle(500L) || followItemEntity == null) return;
        CommonMethod.reportEvent(this, "my_follows_totalck");
        CommonMethod.openUserGeneralInfo(this, String.valueOf(followItemEntity.getPassid()));
    }

    private void readPassId() {
        Intent intent = getIntent();
        passId = intent.getStringExtra("bbs_query_info_passid");
    }

    private void showFollowList(List<FollowEntity.FollowItemEntity> items) {

        // An empty first page shows the no-record layout and leaves load-more switched off.
        if(items == null || items.isEmpty()) {
            mLLNoRecordLayout.setVisibility(View.VISIBLE);
            return;
        }

        mRVFollow.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL, true, true, 1));
        mRVFollow.setItemAnimator(null);
        adapter.setItems(items);
        mRVFollow.setAdapter(adapter);
        // With one page or none, the list is marked as having nothing more. Otherwise load-more is
        // enabled with this activity as the listener, which is what leads to onLoadMore.
        if(pageCount <= 1) {
            mRVFollow.setLoadState(1);
        }else {
            mRVFollow.setAutoLoadMoreEnable(true);
            mRVFollow.setOnLoadMoreListener(this);
        }
    }

    public void onFirstPageLoaded(FollowResponse response) {

        // Only status 1 counts as success.
        if (response == null || response.getStatus() != 1) {
            setLoadingState(StateLayout.LoadState.ERROR);
            return;
        }

        FollowEntity responseData = response.getData();
        if (responseData == null) {
            setLoadingState(StateLayout.LoadState.ERROR);
            return;
        }

        List<FollowEntity.FollowItemEntity> items = responseData.getList();

        setLoadingState(StateLayout.LoadState.SUCCEED);
        // pageCount has to be set before showFollowList, because that method reads it to decide on
        // load-more.
        pageCount = responseData.getPage_count();
        showFollowList(items);
        currentPage = 1;
    }

    private void onNextPageLoaded(FollowResponse response) {

        if (response == null || response.getStatus() != 1) {
            // A failed later page is treated as the end of the list rather than as an error.
            mRVFollow.setLoadState(1);
            return;
        }

        FollowEntity responseData = response.getData();
        if (responseData == null) {
            mRVFollow.setLoadState(1);
            return;
        }

        List<FollowEntity.FollowItemEntity> items = responseData.getList();

        if (items == null || items.size() == 0) {
            mRVFollow.setLoadState(1);
            return;
        }

        adapter.appendItems(items);
        mRVFollow.setLoadState(0);
        // currentPage advances only after a non-empty page has been appended, for example from 1
        // to 2 once page 2 arrives.
        currentPage++;
    }
}
