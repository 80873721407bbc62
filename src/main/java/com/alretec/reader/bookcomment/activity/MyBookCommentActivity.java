/*
 * Shows a paged list of book comments fetched through BookApi.fetchUserComments. createContentView
 * inflates the layout, binds the list view and builds the adapter, and the fetch callbacks rely on
 * both being set. loadData fetches page 1, fills the adapter and sets up the list. onLoadMore then
 * fetches currentPage + 1 each time the list asks for more, appending results until currentPage
 * reaches pageCount or a page comes back empty. currentPage and pageCount are the state both
 * callbacks share.
 */
package com.alretec.reader.bookcomment.activity;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.bookcomment.adapter.MyBookCommentAdapter;
import com.alretec.reader.bookcomment.entities.MyBookCommentEntity;
import com.alretec.reader.bookcomment.entities.response.MyBookCommentResponse;
import com.alretec.reader.entities.UserGeneralInfoEntity;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.List;

/**
 * @描述: 我的书评列表
 * @类名: MyBookCommentActivity
 */
public class MyBookCommentActivity extends BaseTitleActivity implements MyBookCommentAdapter.CommentClickListener, LoadMoreRecycerView.OnLoadMoreListener {

    @BindView(R.id.mViewBookCommentList)
    LoadMoreRecycerView mViewBookCommentList;
    private MyBookCommentAdapter adapter;
    /**
     * Last page successfully loaded. It is 0 until page 1 arrives, then rises by one per appended
     * page.
     */
    private int currentPage = 0;
    /**
     * Replaced by the server's page count on the first successful load; 999 is only the value
     * before that.
     */
    private int pageCount = 999;

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_my_book_comment, null);
        // Fills the @BindView fields from the inflated view, so mViewBookCommentList is set before
        // anything uses it.
        ButterKnife.bind(this, view);
        adapter = new MyBookCommentAdapter(this);
        adapter.setClickListener(this);
        return view;
    }


    @Override
    protected void loadData() {
        final String params = "";
        // Pages are 1-based; later requests send currentPage + 1, which is 2 after the first
        // success.
        BookApi.fetchUserComments(1, params, new JsonResponseCallback<MyBookCommentResponse>() {
            @Override
            public void onSuccess(MyBookCommentResponse response) {
                handleFirstPage((MyBookCommentResponse) response);
            }

            // A null response, a status other than 1, or missing data puts the screen into the
            // error state. currentPage stays 0 and nothing from the response is shown.
            public void handleFirstPage(MyBookCommentResponse resp) {
                if (resp == null || resp.getStatus() != 1) {
                    MyBookCommentActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                MyBookCommentEntity entity = resp.getData();
                if (entity == null) {
                    MyBookCommentActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                List<UserGeneralInfoEntity.CommentEntity> comments = entity.getComments();
                MyBookCommentActivity.this.setLoadingState(StateLayout.LoadState.SUCCEED);
                adapter.setComments(comments);
                showComments(comments);
                pageCount = entity.getPageCount();
                // Recorded after the list is set up; onLoadMore compares it against pageCount to
                // decide whether to fetch.
                currentPage = 1;
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                MyBookCommentActivity.this.setLoadingState(StateLayout.LoadState.ERROR);
            }
        });
    }

    @Override
    public void onCommentClick(View shadowView, UserGeneralInfoEntity.CommentEntity comment) {

    }

    private void showComments(List<UserGeneralInfoEntity.CommentEntity> comments) {
        // Sets the divider, turns off item animations and attaches the adapter. With one page or
        // fewer, the footer goes straight into the no-more state; otherwise auto load-more is
        // turned on with this activity as the listener.
        mViewBookCommentList.addItemDecoration(new DividerDecoration(this, 1, 1));
        mViewBookCommentList.setItemAnimator(null);
        mViewBookCommentList.setAdapter(adapter);
        if (pageCount <= 1) {
            mViewBookCommentList.setLoadState(1);
        } else {
            mViewBookCommentList.setAutoLoadMoreEnable(true);
            mViewBookCommentList.setOnLoadMoreListener(this);
        }
    }

    @Override
    public void onLoadMore() {
        // 1: no more pages, 0: page loaded, 2: load failed
        if (currentPage >= pageCount) {
            mViewBookCommentList.setLoadState(1);
            return;
        }

        final String params = "";
        BookApi.fetchUserComments(currentPage + 1, params, new JsonResponseCallback<MyBookCommentResponse>() {
            @Override
            public void onSuccess(MyBookCommentResponse response) {
                handleNextPage((MyBookCommentResponse) response);
            }

            public void handleNextPage(MyBookCommentResponse response) {
                // A bad status or missing data is shown as the no-more state rather than as a
                // failure, and currentPage is left unchanged.
                if (response == null || response.getStatus() != 1) {
                    mViewBookCommentList.setLoadState(1);
                    return;
                }

                MyBookCommentEntity entity = response.getData();
                if (entity == null) {
                    mViewBookCommentList.setLoadState(1);
                    return;
                }

                List<UserGeneralInfoEntity.CommentEntity> comments = entity.getComments();
                // An empty page also ends paging, even if currentPage is still below pageCount.
                if (comments == null || comments.size() == 0) {
                    mViewBookCommentList.setLoadState(1);
                    return;
                }
                adapter.addComments(comments);
                mViewBookCommentList.setLoadState(0);
                // Raised only after the page is appended, so a failed request asks for the same
                // page number next time.
                currentPage += 1;
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                // A network failure uses the failed state, unlike the bad-response cases above.
                mViewBookCommentList.setLoadState(2);
            }
        });
    }

    @Override
    protected String getTitle2() {
        // Supplies the title bar text from a string resource.
        return getResources().getString(R.string.str_my_book_comment);
    }
}
