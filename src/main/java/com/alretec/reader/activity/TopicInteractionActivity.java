/*
 * Shows a topic as a web page header above a paged comment list that loads more as it scrolls.
 * createContentView binds the views, reads the topic id, link and notify flag from the intent, and
 * wires the header, adapter and load-more listener. A refresh (loadData, or a new topic id in
 * onNewIntent), a next page (onLoadMore) and a reload after a successful publish
 * (onActivityResult) all go through loadComments. loadComments fetches one page and updates the
 * header, list, empty view and footer load state. pageIndex and pageCount are shared between
 * loadComments and onLoadMore. When opened from a notification, slide-back is off and back goes to
 * MainActivity.
 */
package com.alretec.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.adapter.comment.CommentListAdapter;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookcomment.activity.BookCommentToUserActivity;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.callback2.WebViewCallback;
import com.alretec.reader.entities.TopicCommentEntity;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.entities.response.TopicCommentResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.alretec.reader.webview.BookWebView;
import com.km.easyhttp.callback.JsonResponseCallback;

public class TopicInteractionActivity extends BaseTitleActivity implements WebViewCallback, LoadMoreRecycerView.OnLoadMoreListener {
    /**
     * Request code for the publish screen; onActivityResult reloads comments only for this code
     * with RESULT_OK.
     */
    private final static int REQUEST_PUBLISH = 100;
    /**
     * Flags for loadComments: refresh and reload both restart at page 1, but only refresh shows
     * the error state or the empty view; more fetches the next page.
     */
    private final static int LOAD_REFRESH = 0;
    private final static int LOAD_RELOAD = 1;
    private final static int LOAD_MORE = 2;

    @BindView(R.id.recycler_comment_list)
    LoadMoreRecycerView mList;

    private WebView webView;
    private LinearLayout emptyLayout;
    private CommentListAdapter commentAdapter;
    private String typeId;
    private String url;
    private Handler handler;
    /**
     * 1-based page index. loadComments advances it before a LOAD_MORE request and rolls it back if
     * that request fails.
     */
    private int pageIndex = 1;
    /**
     * Page total from the last non-empty response, reset to 0 by an empty refresh. While it is 0,
     * onLoadMore reports no more pages.
     */
    private int pageCount;
    /**
     * Set from the notify_open extra; it decides whether back goes to MainActivity or goBack, and
     * it turns slide-back off.
     */
    private boolean fromNotify;

    public TopicInteractionActivity() {
        // Starting empty keeps loadComments a no-op until the intent supplies a non-empty type_id;
        // TextUtils.isEmpty also covers a null extra.
        typeId = "";
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.topic_interaction, null);
        ButterKnife.bind(this, view);

        Intent i = getIntent();
        if (i != null) {
            typeId = i.getStringExtra("type_id");
            url = i.getStringExtra("url");
            fromNotify = i.getBooleanExtra("notify_open", false);
        }

        // The handler must exist before BookWebView.getInstance receives it below.
        initHandler();
        View headView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.book_detail_top, null);
        webView = (WebView) headView.findViewById(R.id.webview_book_detail);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header fills the list width and
        // wraps its height.
        headView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

        emptyLayout = (LinearLayout) headView.findViewById(R.id.empty_view);


        // The WebView used from here on is the one createWebView returns; passing this as the
        // WebViewCallback routes onLoad and onFinish back to this activity.
        webView = BookWebView.getInstance(TopicInteractionActivity.this, this, handler).createWebView(webView);
        mList.addItemDecoration(new DividerDecoration(TopicInteractionActivity.this, 1, 1));
        mList.setItemAnimator(null);
        commentAdapter = new CommentListAdapter(TopicInteractionActivity.this);
        mList.setAdapter(commentAdapter);
        commentAdapter.setNotifyAdapter(mList.getRealAdapter());
        // The header must be enabled and added before any data arrives, because the empty view and
        // the WebView live inside it.
        mList.setHeaderEnable(true);
        mList.addHeaderView(headView);
        mList.setAutoLoadMoreEnable(true);
        mList.setOnLoadMoreListener(this);
        commentAdapter.setListener(commentListener);
        return view;
    }

    /**
     * Example: with pageIndex 1, LOAD_MORE requests page 2; if that request fails or returns a
     * non-1 status, pageIndex drops back to 1, so the next scroll retries page 2.
     */
    private void loadComments(final int flag) {
        if (!TextUtils.isEmpty(typeId)) {

            if (flag == LOAD_REFRESH) {
                pageIndex = 1;
            } else if (flag == LOAD_RELOAD) {
                pageIndex = 1;
            } else if (flag == LOAD_MORE) {
                this.pageIndex += 1;
            }
            BookApi.fetchComments(this.typeId, pageIndex, new JsonResponseCallback<TopicCommentResponse>() {

                @Override
                public void onFailure(Throwable throwable, String s) {
                    // A failed reload changes nothing on screen and keeps the list as it was.
                    if (flag == LOAD_REFRESH) {
                        setLoadingState(StateLayout.LoadState.ERROR);
                    } else if (flag == LOAD_MORE) {
                        // 2: loading failed
                        pageIndex -= 1;
                        mList.setLoadState(2);
                    }
                }

                @Override
                public void onSuccess(TopicCommentResponse response) {
                    handleCommentsResponse(response);
                }

                void handleCommentsResponse(TopicCommentResponse topicCommentResponse) {
                    // Only status 1 counts as success; any other status, or a null response, is
                    // handled like a network failure.
                    if (topicCommentResponse != null && topicCommentResponse.getStatus() == 1) {
                        TopicCommentEntity data = topicCommentResponse.getData();
                        if (data != null) {
                            if (data.getTopic() != null && !TextUtils.isEmpty(data.getTopic().getLink())) {
                                // The topic link is loaded only on refresh or reload, so paging
                                // does not reload the header page.
                                if (flag == LOAD_REFRESH || flag == LOAD_RELOAD) {
                                    webView.loadUrl(data.getTopic().getLink());
                                }
                            }
                            if (data.getComments() != null && data.getComments().getList() != null) {
                                // An empty page means different things per flag: for more it marks
                                // the end of the list; for refresh it clears the list and shows
                                // the empty view; for reload nothing changes.
                                if (data.getComments().getList().size() == 0) {
                                    if (flag == LOAD_MORE) {
                                        // 1: no more pages
                                        mList.setLoadState(1);
                                    } else if (flag == LOAD_REFRESH) {
                                        pageCount = 0;
                                        commentAdapter.setComments(data.getComments().getList());
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        // Auto load-more is switched off here and switched back
                                        // on when a later refresh or reload returns comments.
                                        mList.setAutoLoadMoreEnable(false);
                                    }
                                } else {
                                    // pageCount is taken from non-empty pages here.
                                    pageCount = data.getComments().getPageCount();
                                    if (flag == LOAD_REFRESH || flag == LOAD_RELOAD) {
                                        emptyLayout.setVisibility(View.GONE);
                                        mList.setAutoLoadMoreEnable(true);
                                        commentAdapter.setComments(data.getComments().getList());
                                    } else if (flag == LOAD_MORE) {
                                        commentAdapter.appendComments(data.getComments().getList());
                                        // 0: page loaded
                                        mList.setLoadState(0);
                                    }
                                }
                            }
                        } else {
                            // With a success status but no data, only a refresh reports an error.
                            if (flag == LOAD_REFRESH) {
                                setLoadingState(StateLayout.LoadState.ERROR);
                            }
                        }
                    } else {
                        if (flag == LOAD_REFRESH) {
                            setLoadingState(StateLayout.LoadState.ERROR);
                        } else if (flag == LOAD_MORE) {
                            pageIndex -= 1;
                            mList.setLoadState(2);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Only the topic id is replaced; url and fromNotify keep the values from the first intent,
        // and the refresh restarts at page 1.
        String newID = intent.getStringExtra("type_id");
        if (!TextUtils.isEmpty(newID)) {
            typeId = newID;
            loadData();
        }
    }

    /**
     * Handles like and reply taps from list rows; both actions send users who are not logged in,
     * or whose auto-register value is 1, to the login screen with the topic url.
     */
    CommentListAdapter.OnCommentActionListener commentListener = new CommentListAdapter.OnCommentActionListener() {


        @Override
        public void onThumbUpClicked(final boolean isLiked, final TopicCommentEntity.CommentToTopic comment, CommentListAdapter.CommentViewHolder cv, final int position) {
            // The tap is handled only when CommonMethod.checkThrottle(400L) returns false.
            if (!CommonMethod.checkThrottle(400L)) {

                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(getResources().getString(R.string.error_no_network));
                    return;
                }
                if ((CommonMethod.getAutoRegisterValue() == 1) || !CommonMethod.isLogin()) {
                    Intent intent = new Intent(MainApplication.getContext(), LoginActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("login_intent_hasExtraParams", true);
                    startActivity(intent);
                    return;
                }
                // A like updates the row at once and then sends the request, ignoring its result;
                // an unlike only updates the row and shows a toast, with no request.
                if (isLiked) {
                    commentAdapter.updateLiked(position, isLiked, cv);
                    BookApi.setCommentLike(true, String.valueOf(comment.getId()), "3", typeId, new JsonResponseCallback<BaseResponse>() {
                        @Override
                        public void onFailure(Throwable throwable, String s) {
                        }

                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                        }
                    });

                } else {
                    commentAdapter.updateLiked(position, isLiked, cv);
                    ToastUtil.show(getResources().getString(R.string.label_topic_canceled));
                }
            }
        }

        @Override
        public void onCommentClicked(TopicCommentEntity.CommentToTopic comment) {

            if ((CommonMethod.getAutoRegisterValue() == 1) || !CommonMethod.isLogin()) {
                Intent i = new Intent(MainApplication.getContext(), LoginActivity.class);
                i.putExtra("url", url);
                i.putExtra("login_intent_hasExtraParams", true);
                startActivity(i);
                return;
            }
            // Opens the reply screen for this comment, with type "3" and the current topic id.
            Intent i = new Intent(MainApplication.getContext(), BookCommentToUserActivity.class);
            i.putExtra("type_id", typeId);
            i.putExtra("type", "3");
            i.putExtra("comment_id", String.valueOf(comment.getId()));
            startActivity(i);

        }
    };

    @Override
    protected boolean shouldEnableSlide() {
        return !fromNotify;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as handled; other keys use the base result.
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fromNotify) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    this.finish();
                } else {
                    goBack();
                }
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    @Override
    protected void loadData() {
        loadComments(LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Example: with pageIndex 3 and pageCount 3, the footer shows no more pages. While
        // pageCount is 0, after an empty refresh or before any load, this branch is always taken.
        if (pageIndex >= pageCount) {
            mList.setLoadState(1);
        } else {
            loadComments(LOAD_MORE);
        }
    }

    @Override
    protected String getTitle2() {
        // Getting the title also sets up the title bar buttons as a side effect.
        initTitleBarButtons();
        return getString(R.string.label_topic_topic);
    }

    private void initTitleBarButtons() {
        titleBar.getBtnRight().setVisibility(View.GONE);
        ImageButton imgRightButton = this.titleBar.getIBtnRight();
        imgRightButton.setVisibility(View.VISIBLE);
        imgRightButton.setBackgroundResource(R.drawable.ic_topic_publish);
        titleBar.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View v) {
                if (fromNotify) {
                    Intent intent = new Intent(TopicInteractionActivity.this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    finish();
                } else {
                    goBack();
                }
            }

            @Override
            public void btnRightListener(View v) {
                // Publishing requires a topic id and a login; the result comes back through
                // onActivityResult with REQUEST_PUBLISH.
                if (!TextUtils.isEmpty(typeId)) {
                    if ((CommonMethod.getAutoRegisterValue() == 1) || !CommonMethod.isLogin()) {
                        Intent intent = new Intent(MainApplication.getContext(), LoginActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("login_intent_hasExtraParams", true);
                        startActivity(intent);
                        return;
                    }
                    Intent i = new Intent(MainApplication.getContext(), TopicPubulishCommentActivity.class);
                    i.putExtra("id", typeId);
                    startActivityForResult(i, REQUEST_PUBLISH);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUBLISH && resultCode == Activity.RESULT_OK) {
            loadComments(LOAD_RELOAD);
        }
    }

    private void initHandler() {
        // The handler adds nothing to the default message handling; it only serves as the handler
        // passed to BookWebView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
    }

    @Override
    public void onLoad(WebView view, int progress) {
        // The comment callbacks never set SUCCEED, so the page leaves its loading state only when
        // the header page reaches 100 percent progress.
        if (progress == 100) {
            setLoadingState(StateLayout.LoadState.SUCCEED);
        }
    }

    @Override
    public void onError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onSetTitle(WebView view, String title) {

    }

    @Override
    public void onFinish() {
        // After loading, the WebView is made unfocusable.
        webView.setFocusable(false);
    }
}
