/*
 * Shows the forum home screen: a header with user and post counts and up to five highlighted
 * posts, above a paged, pull-to-refresh list of posts. onCreate inflates and binds the layout,
 * detaches the header so createContentView can attach it to the list, and reads any cached
 * response. loadData then either shows that cache and refreshes, or requests page 1 when there is
 * no cache. A successful first-page response goes through showData and is saved back as the cache,
 * while load-more appends further pages and advances currentPage. List items, likes, avatars,
 * topics and the publish button pass through checkOperable, and most actions end by opening a
 * forum page in BrowserFrgtActivity or the login or name-change screens.
 */
package com.alretec.reader.bbs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.ModifyNameActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.bbs.model.BBSEntity;
import com.alretec.reader.bbs.model.response.BBSResponse;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.models.BBSMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.AppDialog;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.List;

/**
 * 论坛首页
 */
public class BBSActivity extends BaseTitleActivity implements SwipeRefreshLayout.OnRefreshListener, BBSAdapter
        .OnPostActionListener, LoadMoreRecycerView.OnLoadMoreListener {
    private static final String TAG = "BBSActivity";
    /**
     * 首次加载帖子
     */
    private static final int MODE_LOAD = 0;
    /**
     * 刷新帖子
     */
    private static final int MODE_REFRESH = 1;
    /**
     * Inflated in onCreate before the base class runs, and handed back as the screen content by
     * createContentView.
     */
    private View rootView;
    @BindView(R.id.rl_bbs_layout)
    RelativeLayout mRLBBSLayout;//总的rootview的子view
    @BindView(R.id.layout_bbs_head_view)
    LinearLayout mLLBBSHeadView;//头部的信息
    @BindView(R.id.recycler_view_posts)
    LoadMoreRecycerView mRVPostsList;//帖子列表展示
    @BindView(R.id.swipe)
    Base2345SwipeRefreshLayout mSwipe;//刷新的layout
    /**
     * Created in createContentView, so it is null before that. Every change to the list goes
     * through it.
     */
    private BBSAdapter adapter;
    /**
     * 发布帖子按钮
     */
    @BindView(R.id.ibtn_issue_posts)
    ImageButton mFloatingActionButton;
    /**
     * 论坛首页小友数量
     */
    @BindView(R.id.tv_bbs_friends_num)
    TextView mTVFriendsNum;
    /**
     * 论坛首页帖子数量
     */
    @BindView(R.id.tv_bbs_posts_num)
    TextView mTVPostsNum;
    /**
     * 论坛首页5条帖子进入详情layout
     */
    @BindViews({R.id.layout_bbs_hot_posts_one, R.id.layout_bbs_topic_one, R.id.layout_bbs_hot_posts_two, R.id
            .layout_bbs_topic_two, R.id.layout_bbs_hot_posts_three})
    LinearLayout[] mLLAnnouncementsLayout = new LinearLayout[5];
    /**
     * 论坛首页5条帖子内容标题展示
     */
    @BindViews({R.id.tv_bbs_hot_posts_one, R.id.tv_bbs_topic_one, R.id.tv_bbs_hot_posts_two, R.id.tv_bbs_topic_two,
            R.id.tv_bbs_hot_posts_three})
    TextView[] mTVAnnouncementsContent = new TextView[5];
    /**
     * 论坛首页5条帖子内容标签展示
     */
    @BindViews({R.id.tv_bbs_hot_posts_one_tag, R.id.tv_bbs_topic_one_tag, R.id.tv_bbs_hot_posts_two_tag, R.id
            .tv_bbs_topic_two_tag, R.id.tv_bbs_hot_posts_three_tag})
    TextView[] mTVAnnouncementsTag = new TextView[5];
    /**
     * 帖子列表分页加载
     */
    private int currentPage = 1;
    /**
     * Read once in onCreate; the later saves in requestPosts and refreshPosts do not update this
     * field.
     */
    private BBSResponse cacheResponse;

    /**
     * 刷新帖子列表时传递的新发帖子ID
     */
    private String newPostsId = "";

    /**
     * Binding and detaching the header happen before super.onCreate, because createContentView
     * reads mRVPostsList, mSwipe and mLLBBSHeadView and returns rootView. The cache is read here
     * so it is ready when loadData runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_bbs, null);
        ButterKnife.bind(this, rootView);

        removeHeadView();

        loadCacheData();
        super.onCreate(savedInstanceState);
    }

    /**
     * 是否需要刷新帖子列表，intent中带有刷新标志位和新帖子id
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Without the flag the intent changes nothing here. The post id is stored only together
        // with a refresh.
        boolean isNeedRefreshLst = intent.getBooleanExtra("bbs_activity_is_need_to_refresh", false);
        String newPostsId = intent.getStringExtra("bbs_is_need_to_refresh_new_posts_id");
        if (isNeedRefreshLst) {
            //重新初始化页数
            currentPage = 1;
            // Kept for later requests too: requestPosts, loadMorePosts and refreshPosts all send
            // this id.
            this.newPostsId = newPostsId;//刷新时带上新帖子id
            // With a cache, loadData switches straight to SUCCEED and shows the cached data;
            // without one, LOADING stays until requestPosts reports back.
            setLoadingState(StateLayout.LoadState.LOADING);
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one goModifyName uses, and a result of 1 from that screen resumes
        // publishing through goPublish. Any other code or result is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        goPublish();
                        break;
                }
                break;
        }
    }

    @Override
    protected View createContentView() {
        Logger.info(TAG, "createSuccessView");
        // The adapter reports post clicks, likes and topic clicks back here through onPostAction
        // and onTopicClick.
        adapter = new BBSAdapter(this);
        adapter.setActionListener(this);
        //在首页帖子分隔符
        mRVPostsList.addItemDecoration(new DividerDecoration(this, 1, 1));
        // A null item animator turns off RecyclerView's default add, remove and change animations
        // for these rows.
        mRVPostsList.setItemAnimator(null);
        mRVPostsList.setAdapter(adapter);
        // Called after setAdapter, so the list's getRealAdapter is read once the adapter is
        // installed.
        adapter.setWrappedAdapter(mRVPostsList.getRealAdapter());
        //添加首页帖子头部
        mRVPostsList.addHeaderView(mLLBBSHeadView);
        //设置首页帖子头部可见
        mRVPostsList.setHeaderEnable(true);
        //设置帖子列表滑动自动加载更多
        mRVPostsList.setAutoLoadMoreEnable(true);
        //设置滑动监听
        mRVPostsList.setOnLoadMoreListener(this);
        //设置帖子下拉刷新
        mSwipe.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    protected String getTitle2() {
        return getResources().getString(R.string.xiaosuo);
    }

    @Override
    public void onPostAction(boolean isChecked, BBSAdapter.PostsViewHolder postsViewHolder, View view, final BBSEntity
            .PostsItemEntity postsItemEntity, int position) {
        // Dispatches on the clicked view's id. Liking needs login as well as network and the
        // throttle; the avatar and any other view, which opens the post, need only network and the
        // throttle.
        switch (view.getId()) {
            case R.id.ll_thumb_up_support:
                //点赞
                if (checkOperable(true)) {
                    commitSupport(isChecked, postsViewHolder, postsItemEntity, position);
                }
                break;
            case R.id.sdv_reader_icon:
                //用户头像
                if (checkOperable(false)) {
                    CommonMethod.reportEvent(this, "discuz_touxiang");
                    // The avatar opens the author's profile, keyed by the post's passid converted
                    // to a string.
                    CommonMethod.openUserGeneralInfo(this, String.valueOf(postsItemEntity.getPassid()));
                }
                break;
            default:
                //帖子内容
                if (checkOperable(false)) {
                    // The event name carries the post's subject id, so subject 3 reports
                    // discuz_tiezi_3.
                    CommonMethod.reportEvent(this, "discuz_tiezi_" + postsItemEntity.getSubjectId());
                    goPostDetail(postsItemEntity.getId());
                }
                break;
        }


    }

    @Override
    public void onTopicClick(int subjectId) {
        //帖子分类
        if (checkOperable(false)) {
            CommonMethod.reportEvent(this, "discuz_shaixuan_" + subjectId);
            goPostList(subjectId);
        }
    }

    // ----------------------------------------------
    // 加载-刷新数据
    // ----------------------------------------------

    @Override
    protected void loadData() {
        // With usable cached data, it is shown at once and a refresh follows. Without it, page 1
        // is requested in MODE_LOAD, so a failure shows the error state.
        if (hasCache()) {
            Logger.info(TAG, "onLoad hasCache");
            BBSEntity cacheData = cacheResponse.getData();
            if (cacheData != null) {
                setLoadingState(StateLayout.LoadState.SUCCEED);
                showData(cacheData);
            }
            //下拉刷新
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    // Posting to the swipe layout runs the spinner and the request from its
                    // message queue after the current pass. MODE_REFRESH means a failed request
                    // leaves the cached content in place, and onFinish only stops the spinner.
                    mSwipe.setRefreshing(true);
                    requestPosts(MODE_REFRESH, newPostsId);
                }
            });
        } else {
            requestPosts(MODE_LOAD, newPostsId);
        }

    }

    // ----------------------------------------------
    // 控制-逻辑
    // ----------------------------------------------

    @Override
    public void onLoadMore() {
        loadMorePosts();
    }

    @Override
    public void onRefresh() {
        CommonMethod.reportEvent(this, "discuz_pullrefresh");
        refreshPosts();
    }

    /**
     * 热门帖子跳转帖子详情页
     *
     * @param view 控件自身
     */
    @OnClick({R.id.layout_bbs_hot_posts_one, R.id.layout_bbs_topic_one, R.id.layout_bbs_hot_posts_two, R.id
            .layout_bbs_topic_two, R.id.layout_bbs_hot_posts_three})
    public void goPostsDetail(View view) {
        //进入帖子详情页
        BBSEntity.PostsItemEntity postsItemEntity = (BBSEntity.PostsItemEntity)view.getTag();
        // The row's tag is the post stored by showAnnouncements, and rows hidden there receive no
        // clicks. Unlike clicks in the list, this path does not go through checkOperable.
        CommonMethod.reportEvent(this, "discuz_tiezi_" + postsItemEntity.getSubjectId());
        goPostDetail(postsItemEntity.getId());
    }

    /**
     * 热门帖子对应标签点击跳转帖子分类列表
     *
     * @param view 控件自身
     */
    @OnClick({R.id.tv_bbs_hot_posts_one_tag, R.id.tv_bbs_topic_one_tag, R.id.tv_bbs_hot_posts_two_tag, R.id
            .tv_bbs_topic_two_tag, R.id.tv_bbs_hot_posts_three_tag})
    public void goSubjectPosts(View view) {
        // Reads the same post object from the tag label and opens that post's subject list, with
        // no network or throttle check.
        BBSEntity.PostsItemEntity postsItemEntity = (BBSEntity.PostsItemEntity)view.getTag();
        goPostList(postsItemEntity.getSubjectId());
    }

    /**
     * 发布通用帖子按钮检测
     *
     * @param view 发布按钮
     */
    @OnClick(R.id.ibtn_issue_posts)
    public void goIssuePosts(View view) {
        // Publishing requires login. After that, a nickname that fails isNicknameValid brings up
        // the dialog instead of the editor.
        if (checkOperable(true)) {
            //发帖前检查昵称，是系统昵称则提示修改
            if (isNicknameValid()) {
                goPublish();
            } else {
                // The arguments true, false, false mean each button and Back dismiss the dialog
                // and the activity stays open; see showNicknameDialog.
                showNicknameDialog(this, true, false, false);
            }
        }
    }

    /**
     * Returns true only when checkThrottle(500L) returns false, the network is connected and, when
     * isNeededToLog is set, the user is logged in and getAutoRegisterValue is not 1. A
     * disconnected device gets a toast; a required login shows a toast and opens LoginActivity; a
     * throttled call returns false silently.
     */
    private boolean checkOperable(boolean isNeededToLog) {
        boolean canOperate = false;
        if (!CommonMethod.checkThrottle(500L)) {
            if (!NetworkUtils.isConnected()) {
                ToastUtil.show(getResources().getString(R.string.net_no_connect_hint));
            } else if (isNeededToLog && (!CommonMethod.isLogin() || CommonMethod.getAutoRegisterValue() == 1)) {
                ToastUtil.show(getResources().getString(R.string.please_log_in));
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                canOperate = true;
            }
        }
        return canOperate;
    }

    // ----------------------------------------------
    // 绑定-解除视图中无用的view
    // ----------------------------------------------

    private void removeHeadView() {
        // The header is inflated inside mRLBBSLayout, and an Android view can have only one
        // parent, so it must leave that layout before addHeaderView puts it into the list.
        mRLBBSLayout.removeView(mLLBBSHeadView);
    }

    // ----------------------------------------------
    // 加载 - 处理 - 展示 数据
    // ----------------------------------------------

    private void loadCacheData() {
        cacheResponse = BBSMod.getInstance().getCacheData();
    }

    protected boolean hasCache() {
        // True only when a response exists and its data is non-null; a cached response with null
        // data counts as no cache.
        return cacheResponse != null && cacheResponse.getData() != null;
    }

    private void showData(BBSEntity responseData) {
        // setPosts runs before prependPosts, so the response's new posts are placed in front of
        // its page posts.
        showHeaderInfo(responseData);
        showPosts(responseData.getPost());
        appendPosts(responseData.getNewPost());
    }

    /**
     * Null data leaves the header untouched. The counts are turned into text by string
     * concatenation.
     */
    private void showHeaderInfo(BBSEntity responseData) {
        if (responseData != null) {
            //首页头部小友数量
            mTVFriendsNum.setText(responseData.getUserCount() + "");
            //首页头部帖子数量
            mTVPostsNum.setText(responseData.getPostCount() + "");
            //首页头部5条帖子更新
            showAnnouncements(responseData.getAnnouncements());
        }
    }

    private void showAnnouncements(List<BBSEntity.PostsItemEntity> itemEntities) {
        if (itemEntities != null) {
            // Only as many slots as there are entries are filled, up to five. For example, 3
            // entries give showSize 3, fill slots 0 to 2 and hide slots 3 and 4, while 8 entries
            // show the first 5 and ignore the rest. A null list leaves every slot as it was.
            int realSize = itemEntities.size();
            //首页头部最多显示5条帖子，实际帖子少于5条时按实际数量显示
            int showSize = realSize > 5 ? 5 : realSize;
            for (int i = 0; i < 5; i++) {
                if (i < showSize) {
                    BBSEntity.PostsItemEntity postsItemEntity = itemEntities.get(i);
                    // A null entry, or an entry with an empty title, hides its slot without
                    // touching that slot's texts or tags.
                    if (postsItemEntity == null) {
                        mLLAnnouncementsLayout[i].setVisibility(View.GONE);
                    } else {
                        mLLAnnouncementsLayout[i].setVisibility(View.VISIBLE);
                        String displayContent = postsItemEntity.getTitle();
                        if (TextUtils.isEmpty(displayContent)) {
                            mLLAnnouncementsLayout[i].setVisibility(View.GONE);
                        } else {
                            //如果帖子非空，将帖子相关信息保存在帖子标题和帖子标签tag上
                            mLLAnnouncementsLayout[i].setTag(postsItemEntity);
                            // Storing the post on both the row and its tag label lets
                            // goPostsDetail and goSubjectPosts recover it from whichever view was
                            // clicked.
                            mTVAnnouncementsTag[i].setTag(postsItemEntity);
                            String displayTag = postsItemEntity.getSubject();
                            // An empty subject keeps whatever tag text the label already had.
                            if (!TextUtils.isEmpty(displayTag)) {
                                mTVAnnouncementsTag[i].setText(displayTag);
                            }
                            mTVAnnouncementsContent[i].setText(displayContent);
                        }
                    }
                } else {//当<5的时候，将其他子view隐藏
                    mLLAnnouncementsLayout[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void showPosts(List<BBSEntity.PostsItemEntity> itemEntities) {
        // A null or empty list leaves the adapter's current posts and the scroll position alone.
        if (itemEntities != null && !itemEntities.isEmpty()) {
            adapter.setPosts(itemEntities);
            // 滚动到顶部
            mRVPostsList.scrollToPosition(0);
        }

    }

    private void appendPosts(List<BBSEntity.PostsItemEntity> itemEntities) {
        if (itemEntities != null && !itemEntities.isEmpty()) {
            adapter.prependPosts(itemEntities);
        }
    }

    /**
     * Fetches page currentPage. The mode changes only failure handling and the spinner. In
     * MODE_LOAD, a bad status, null data or a failed request shows the ERROR state. In
     * MODE_REFRESH they leave the shown content as is, and onFinish stops the spinner.
     */
    private void requestPosts(final int mode, String newPostsId) {
        BookApi.fetchPostPage(currentPage, newPostsId, new JsonResponseCallback<BBSResponse>() {
            @Override
            public void onSuccess(BBSResponse responseData) {
                // Status 1 counts as success; any other status takes the same path as a null
                // response.
                if (responseData != null && responseData.getStatus() == 1) {
                    BBSEntity resultData = responseData.getData();
                    if (resultData == null) {
                        if (mode == MODE_LOAD) {
                            setLoadingState(StateLayout.LoadState.ERROR);
                        }
                    } else {
                        setLoadingState(StateLayout.LoadState.SUCCEED);
                        // 展示帖子、保存缓存
                        showData(resultData);
                        // Saved through BBSMod, the same object loadCacheData reads from.
                        BBSMod.getInstance().saveCacheData(responseData);
                    }
                } else {
                    if (mode == MODE_LOAD) {
                        setLoadingState(StateLayout.LoadState.ERROR);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                if (mode == MODE_LOAD) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mode == MODE_REFRESH) {
                    mSwipe.setRefreshing(false);
                }
            }
        });
    }

    private void loadMorePosts() {
        CommonMethod.reportEvent(this, "discuz_morecontent");

        // Requests the page after currentPage; for example, page 3 when currentPage is 2.
        // currentPage advances only when that page comes back with posts, so a failed or empty
        // page is requested again with the same number next time.
        BookApi.fetchPostPage(currentPage + 1, newPostsId, new JsonResponseCallback<BBSResponse>() {
            @Override
            public void onSuccess(BBSResponse responseData) {
                if (responseData != null && responseData.getStatus() == 1) {
                    BBSEntity resultData = responseData.getData();
                    if (resultData == null) {
                        // setLoadState receives 1 for null data or an empty page, 2 for a bad
                        // status or a failed request, and 0 after posts are appended.
                        mRVPostsList.setLoadState(1);
                    } else {
                        List<BBSEntity.PostsItemEntity> pageItemEntities = resultData.getPost();
                        if (pageItemEntities == null || pageItemEntities.size() == 0) {
                            mRVPostsList.setLoadState(1);
                        } else {
                            currentPage++;
                            // 展示帖子
                            adapter.appendPosts(pageItemEntities);
                            mRVPostsList.setLoadState(0);
                        }
                    }
                } else {
                    mRVPostsList.setLoadState(2);
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                mRVPostsList.setLoadState(2);
            }
        });
    }

    private void refreshPosts() {
        // Resets to page 1 before the request, even if the request then fails, so the next
        // load-more asks for page 2.
        currentPage = 1;
        BookApi.fetchPostPage(currentPage, newPostsId, new JsonResponseCallback<BBSResponse>() {
            @Override
            public void onSuccess(BBSResponse responseData) {
                if (responseData != null && responseData.getStatus() == 1) {
                    BBSEntity resultData = responseData.getData();
                    if (resultData == null) {
                        mRVPostsList.setLoadState(1);
                    } else {
                        List<BBSEntity.PostsItemEntity> pageItemEntities = resultData.getPost();
                        // Unlike requestPosts, an empty post list here skips both showData and the
                        // cache save, so the header and the stored cache stay as they were.
                        if (pageItemEntities == null || pageItemEntities.size() == 0) {
                            mRVPostsList.setLoadState(1);
                        } else {
                            // 展示帖子、保存缓存
                            showData(resultData);
                            mRVPostsList.setLoadState(0);
                            BBSMod.getInstance().saveCacheData(responseData);
                        }
                    }
                } else {
                    mRVPostsList.setLoadState(2);
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                mRVPostsList.setLoadState(2);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The spinner is stopped in onFinish rather than in each result branch.
                mSwipe.setRefreshing(false);
            }
        });
    }

    private void commitSupport(final boolean isChecked, final BBSAdapter.PostsViewHolder postsViewHolder, final
    BBSEntity.PostsItemEntity postsItemEntity, final int position) {
        // Only a checked like is sent. The adapter's like state is updated first, then the request
        // goes out and its result is only logged. An unchecked press just shakes the icon.
        if (isChecked) {
            adapter.updateLikeState(position, true, postsViewHolder);
            CommonMethod.reportEvent(this, "discuz_pointlike");
            BookApi.likePost(String.valueOf(postsItemEntity.getId()), new JsonResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse responseData) {
                    Logger.info(TAG, "commitSupport onSuccess");
                }

                @Override
                public void onFailure(Throwable error, String msg) {
                    Logger.info(TAG, "commitSupport onFailure");
                }
            });
        } else {
            adapter.shakeSupportIcon(postsViewHolder);
        }
    }

    private void goPublish() {
        // Reached from goIssuePosts, onActivityResult and the nickname dialog, so it makes its own
        // login test. A logged-out or auto-registered user goes to LoginActivity, carrying the
        // editor URL and the browser activity's class name as the target.
        String publishUrl = ApiParamUtils.BBS_URL + "post/editor";
        Intent intent;
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            CommonMethod.reportEvent(this, "discuz_publishpost");
            intent = new Intent(this, BrowserFrgtActivity.class);
            intent.putExtra("url", publishUrl);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("url", publishUrl);
            intent.putExtra("login_intent_hasExtraParams", false);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
        }
        startActivity(intent);
    }

    private void goPostList(int subjectId) {
        // For example, subject 7 gives BBS_URL followed by post/list/7.
        String listUrl = ApiParamUtils.BBS_URL + "post/list/" + subjectId;
        Intent intent = new Intent(this, BrowserFrgtActivity.class);
        intent.putExtra("url", listUrl);
        startActivity(intent);
    }

    private void goPostDetail(int postId) {
        Intent intent = new Intent(BBSActivity.this, BrowserFrgtActivity.class);
        // For example, post id 42 gives BBS_URL followed by post/42.
        String url = ApiParamUtils.BBS_URL + "post/" + postId;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void goModifyName() {
        // Started with request code 1, which onActivityResult watches for in order to continue
        // into goPublish.
        CommonMethod.reportEvent(this, "discuz_nickname_edit");
        String nickName = CommonMethod.getNickname();
        Intent intent = new Intent(this, ModifyNameActivity.class);
        intent.putExtra("nickname", nickName);
        intent.putExtra("", "nickname");
        intent.putExtra("modify_name_enter_from", 1);
        startActivityForResult(intent, 1);
    }

    private void showNicknameDialog(final Activity activity, final boolean isOld, final boolean oldFinishOne, final
    boolean oldFinishTwo) {
        // isOld selects between two behaviours. When true, each button and Back dismiss the
        // dialog, and the activity finishes only if the matching oldFinish flag is set. When
        // false, the negative button and Back finish the activity outright. After that, the
        // positive button opens the name editor and the negative button publishes anyway.
        AppDialog.AlertDialogBuilder builder = new AppDialog.AlertDialogBuilder(activity);
        builder.setTitle("")
                .setMessage("\u68c0\u6d4b\u5230\u4f60\u7684\u6635\u79f0\u4e0d\u591f\u4e2a\u6027\uff0c\u662f\u5426\u4fee\u6539\u6635\u79f0\uff1f")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOld) {
                            dialog.dismiss();
                            if (oldFinishOne) {
                                activity.finish();
                            }
                        }

                        goModifyName();
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isOld) {
                    dialog.dismiss();
                    if (oldFinishTwo) {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
                CommonMethod.reportEvent(BBSActivity.this, "discuz_nickname_unedit");
                goPublish();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Back event is handled, and returning true consumes it; repeats
                // and other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (isOld) {
                        dialog.dismiss();
                        if (oldFinishTwo) {
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }
                    return true;
                }
                return false;
            }
        }).setDismissMode(AppDialog.DialogDismissMode.DismissWithActivity);
        // No dialog is shown for an activity that is already finishing.
        if (!activity.isFinishing()){
            builder.create().show();
        }
    }

    private boolean isNicknameValid() {
        // Starts false, so a missing or empty nickname, or one matching any rejected prefix below,
        // counts as invalid.
        boolean isNicknameValid = false;
        String nickName = CommonMethod.getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            if (!(nickName.startsWith("QQ") || nickName.startsWith("qq") || nickName.startsWith("") ||
                    nickName.startsWith("") || nickName.startsWith(""))) {
                isNicknameValid = true;
            }
        }
        return isNicknameValid;
    }
}
