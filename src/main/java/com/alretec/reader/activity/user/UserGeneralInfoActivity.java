/*
 * Shows a profile page for either the signed-in user or the user whose id arrives as an intent
 * extra. The page has a blurred copy of the avatar behind the header, reading time, up to four
 * recent books, recent book comments, reading preference tags and follower counts. onCreate binds
 * the layout before the base class runs. loadData then starts the recent-record load, a read-time
 * push and the profile request, whose result goes through bindUserInfo. Recent records come from
 * local storage or through ActivityHandler messages. Preference changes and EventBus events
 * refresh parts of the page.
 */
package com.alretec.reader.activity.user;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.bbs.FansActivity;
import com.alretec.reader.bbs.FollowUserActivity;
import com.alretec.reader.bookcomment.activity.MyBookCommentActivity;
import com.alretec.reader.bookcomment.adapter.MyBookCommentAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.entities.RecommendEntity;
import com.alretec.reader.entities.UserGeneralInfoEntity;
import com.alretec.reader.entities.response.RecentRecordRespone;
import com.alretec.reader.entities.response.UserGeneralInfoResponse;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.models.AutoMenuMod;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ReadTimeMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.TitleBarView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.processor.BlurPostprocessor;
import com.facebook.fresco.util.FrescoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserGeneralInfoActivity extends BaseTitleActivity implements MyBookCommentAdapter.CommentClickListener, BlurPostprocessor.OnProcessCompletedListener {

    private static final String TAG = "UserGeneralInfoActivity";
    /**
     * When true, leaving the page starts MainActivity and finishes instead of calling goBack, and
     * slide-to-close is turned off.
     */
    private boolean fromMain;

    @BindView(R.id.mIBBlurExit)
    ImageButton mIBBlurExit;

    @BindView(R.id.mHeadUserPhoto)
    Base2345ImageView mHeadUserPhoto;
    @BindView(R.id.mTVTitleName)
    TextView mTVTitleName;
    @BindView(R.id.mTVEditMyInfo)
    TextView mTVEditMyInfo;
    @BindView(R.id.mTVTimeReward)
    TextView mTVTimeReward;
    @BindView(R.id.mTVReadTimeHour)
    TextView mTVReadTimeHour;
    @BindView(R.id.mTVReadTimeMinute)
    TextView mTVReadTimeMinute;
    @BindView(R.id.mTVLookRanking)
    TextView mTVLookRanking;

    @BindViews({R.id.mLLBook1, R.id.mLLBook2, R.id.mLLBook3, R.id.mLLBook4})
    LinearLayout[] bookLayout = new LinearLayout[4];
    @BindViews({R.id.mIVBookCover1, R.id.mIVBookCover2, R.id.mIVBookCover3, R.id.mIVBookCover4})
    Base2345ImageView[] bookCover = new Base2345ImageView[4];
    @BindViews({R.id.mTVBookTitle1, R.id.mTVBookTitle2, R.id.mTVBookTitle3, R.id.mTVBookTitle4})
    TextView[] bookTitle = new TextView[4];

    //评论列表
    @BindView(R.id.mTVMoreComment)
    TextView mTVMoreComment;
    @BindView(R.id.mLLHasReadPreferenceLayout)
    LinearLayout mLLHasReadPreferenceLayout;
    @BindView(R.id.mRLReadPreferenceGoSetting)
    RelativeLayout mRLReadPreferenceGoSetting;

    /**
     * Bound to mIBBlurExit. It runs the same exit logic as onKeyDown and the title bar's left
     * button, so a change to one of the three should be made in all of them.
     */
    @OnClick(R.id.mIBBlurExit)
    public void exit() {
        if (fromMain) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            setSlidable(true);
            finish();
        } else
            goBack();
    }

    /**
     * Only the back key is consumed: it returns true, so the default back handling does not also
     * run. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (fromMain) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    finish();
                } else
                    goBack();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Slide-to-close is offered only when fromMain is false; createContentView also disables
     * sliding in the fromMain case.
     */
    @Override
    protected boolean shouldEnableSlide() {
        return !fromMain;
    }

    /**
     * Holds the last profile payload. A failed or rejected request sets it to null, which makes
     * getTitle2 return an empty nickname for another user's profile.
     */
    private UserGeneralInfoEntity userInfo;

    @BindView(R.id.blur_bg)
    LinearLayout blur_bg;
    @BindView(R.id.blur_mask)
    ImageView blur_mask;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nested_scroll_view;
    @BindView(R.id.mRVCommentList)
    RecyclerView mRVCommentList;

    @BindView(R.id.title_bar)
    TitleBarView title_bar;
    @BindView(R.id.mLLHasCommentLayout)
    LinearLayout mLLHasCommentLayout;
    @BindView(R.id.mLLNoCommentLayout)
    LinearLayout mLLNoCommentLayout;
    @BindView(R.id.mLLRecordLayout)
    LinearLayout mLLRecordLayout;
    @BindView(R.id.mLLNoRecordLayout)
    LinearLayout mLLNoRecordLayout;

    /**
     * Created in createContentView with this activity as its comment click listener; showComments
     * replaces its contents on each profile refresh.
     */
    private MyBookCommentAdapter commentAdapter;

    /**
     * Inflated in onCreate with no parent. createContentView returns it, and showFollowCounts
     * finds views in it that are not bound fields.
     */
    private View rootView;

    /**
     * The profile owner's id from the intent. CommonMethod.isCurrentUser on it chooses between
     * own-profile and other-user behaviour in the title, the request, the avatar and the photo
     * listener.
     */
    private String passId;

    /**
     * The layout is bound and passId is read before super.onCreate, so both are in place for
     * anything the base class runs during its own onCreate. loadHeadPhoto("") starts the header
     * blur with the fallback image until the profile supplies an avatar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rootView = LayoutInflater.from(this).inflate(R.layout.act_user_general_info, null);
        ButterKnife.bind(this, rootView);
        readPassId();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Registered here and removed in onDestroy, because the listener refers to this activity.
        MainApplication.getSharePrefer().registerOnSharedPreferenceChangeListener(preferenceListener);
        loadHeadPhoto("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the scroll listener together with passIdChanged to decide whether to jump back
        // to the top.
        paused = false;
        //API 19及以上将用户名下移半个自身高度
        mTVTitleName.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On API 19 and above the name is moved down by half its own height; for example,
                // a name 40 px tall gets a 20 px top margin. Below API 19 the margin is 0.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTVTitleName.getLayoutParams();
                if (Build.VERSION.SDK_INT >= 19) {
                    lp.topMargin = mTVTitleName.getHeight() / 2;
                } else {
                    lp.topMargin = 0;
                }
                mTVTitleName.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Removes the EventBus subscription and the preference listener that were added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        passIdChanged = false;
        EventBus.getDefault().unregister(this);
        MainApplication.getSharePrefer().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Sizes the status bar spacer in title_bar, sets the title and the back button, places the
     * exit button, and wires the scroll view so it switches between the blurred header and the
     * plain title bar. It also sets up the comment list.
     */
    @Override
    protected View createContentView() {
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        DensityUtil.setHeight(title_bar.getStatusBarView(), statusBarHeight);
        StatusBarUtil.initStatusBar(title_bar.getStatusBarView());
        title_bar.setCenterTitle(getTitle2());
        title_bar.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View view) {
                if (fromMain) {
                    Intent intent = new Intent(UserGeneralInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    finish();
                } else
                    goBack();
            }

            @Override
            public void btnRightListener(View view) {

            }
        });
        // Exit button margins: 20 dp from the left and 16 dp from the top, plus the status bar
        // height on API 19 and above, where the status bar area is part of the content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= 19) {
            lp.setMargins(DensityUtil.dip2px(this, 20.0f), statusBarHeight + DensityUtil.dip2px(this, 16.0f), 0, 0);
        } else {
            lp.setMargins(DensityUtil.dip2px(this, 20.0f), DensityUtil.dip2px(this, 16.0f), 0, 0);
        }
        mIBBlurExit.setLayoutParams(lp);
        // Does nothing until onProcessCompleted sets blurReady. While any part of header_info is
        // visible, the plain title bar is transparent and the blur, exit button and large name are
        // shown. Once the header scrolls fully out of view, the title bar becomes opaque and those
        // views are hidden.
        nested_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (blurReady) {
                    Logger.i(TAG, "scrollY：" + nested_scroll_view.getScrollY());
                    Rect rect = new Rect();
                    nested_scroll_view.getHitRect(rect);
                    // getLocalVisibleRect writes into rect and returns true while some part of
                    // header_info is on screen.
                    if (header_info.getLocalVisibleRect(rect)) {
                        title_bar.setAlpha(0);
                        mIBBlurExit.setVisibility(View.VISIBLE);
                        blur_view.setVisibility(View.VISIBLE);
                        mTVTitleName.setVisibility(View.VISIBLE);
                    } else {
                        title_bar.setAlpha(1);
                        mIBBlurExit.setVisibility(View.GONE);
                        blur_view.setVisibility(View.GONE);
                        mTVTitleName.setVisibility(View.GONE);
                    }
                    // After an account switch made while the page was paused, any scroll event
                    // sends the view back to the top.
                    if (paused && passIdChanged) {
                        nested_scroll_view.scrollTo(0, 0);
                    }
                    Logger.i(TAG, paused + "___scrollTo(0, 0)：" + nested_scroll_view.getScrollY());
                }
            }
        });


        commentAdapter = new MyBookCommentAdapter(this);
        commentAdapter.setClickListener(this);
        mRVCommentList.setAdapter(commentAdapter);
        //分割线
        mRVCommentList.setNestedScrollingEnabled(false);
        mRVCommentList.addItemDecoration(new DividerDecoration(this, 1, 1));
        //页面初次加载评论列表时，保持nested_scroll_view默认在位置（0，0）
        mRVCommentList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                nested_scroll_view.scrollTo(0, 0);
                // The listener removes itself after the first frame, so later draws do not reset
                // the user's scroll position.
                mRVCommentList.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        //屏蔽侧滑功能
        if (fromMain) {
            setSlidable(false);
        }
        return rootView;
    }

    /**
     * The signed-in user's nickname comes from shared preferences, so it can show before the
     * profile loads. Another user's nickname comes from userInfo and stays empty until a response
     * arrives.
     */
    @Override
    protected String getTitle2() {
        if (!CommonMethod.isCurrentUser(passId)) {
            return userInfo == null || userInfo.getUser() == null ? "" : userInfo.getUser().getNickname();
        }
        return MainApplication.getSharePrefer().getString("nickname", "");

    }

    /**
     * Recent records load first; they are drawn when the handler receives a result or when the
     * profile response reaches bindUserInfo.
     */
    @Override
    protected void loadData() {
        loadRecentRecords2();
        pushReadTime();
        setupSlidingPane();
    }

    /**
     * Set once the blur postprocessor finishes. Until then the scroll listener does nothing, so
     * the header swap never runs against an unblurred image.
     */
    private boolean blurReady = false;

    /**
     * Called on completion of each BlurPostprocessor created in loadHeadPhoto. The view changes
     * are posted with runOnUiThread, so the caller's thread does not matter. The nickname is
     * reapplied here because the profile may have arrived in the meantime.
     */
    @Override
    public void onProcessCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title_bar.setAlpha(0);
                mIBBlurExit.setVisibility(View.VISIBLE);
                mTVTitleName.setText(getTitle2());
                blur_view.getHierarchy().setOverlayImage(getResources().getDrawable(R.drawable.mask_blur_bg));
                // blur_bg is hidden 600 ms later, leaving the blurred image and its mask overlay
                // in view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blur_bg.setVisibility(View.GONE);
                    }
                }, 600);
                blurReady = true;
            }
        });
    }

    @Override
    public void onCommentClick(View view, UserGeneralInfoEntity.CommentEntity comment) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
    }

    /**
     * Requests the profile from the own-user endpoint when passId is the current user, and from
     * the per-user endpoint with passId otherwise. Every outcome sets the load state to SUCCEED
     * and calls bindUserInfo, passing null for a failure, a status other than 1 or missing data,
     * so the page always leaves its loading state.
     */
    public void setupSlidingPane() {
        JsonResponseCallback<UserGeneralInfoResponse> callback = new JsonResponseCallback<UserGeneralInfoResponse>() {
            @Override
            public void onSuccess(UserGeneralInfoResponse response) {
                Logger.i(TAG, "getUserGeneralInfo onSuccess");
                if (response == null || response.getStatus() != 1) {
                    setLoadingState(StateLayout.LoadState.SUCCEED);
                    userInfo = null;
                    bindUserInfo(null);
                    return;
                }
                UserGeneralInfoEntity data = response.getData();
                // Unlike the other failure paths, a response with no data leaves the previous
                // userInfo in place while the page is drawn empty.
                if (data == null) {
                    setLoadingState(StateLayout.LoadState.SUCCEED);
                    bindUserInfo(null);
                    return;
                }
                setLoadingState(StateLayout.LoadState.SUCCEED);
                userInfo = data;
                bindUserInfo(userInfo);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                setLoadingState(StateLayout.LoadState.SUCCEED);
                userInfo = null;
                bindUserInfo(null);
            }
        };
        if (CommonMethod.isCurrentUser(passId)) {
            BookApi.fetchUserIndex(callback);
        } else {
            BookApi.fetchV2UserData(passId, callback);
        }
    }

    public UserGeneralInfoEntity getUserInfo() {
        return null;
    }

    /**
     * The extra may be absent, leaving passId null; the isCurrentUser checks then decide how a
     * null id is treated.
     */
    private void readPassId() {
        Intent intent = getIntent();
        passId = intent.getStringExtra("bbs_query_info_passid");
    }

    /**
     * Makes loadRecentRecords2 run only once; the passid preference handler clears it to allow a
     * reload.
     */
    private boolean loaded = false;
    private final int maxItems = 5;

    /**
     * 刷新侧滑栏用户数据
     */
    private void bindUserInfo(UserGeneralInfoEntity userInfo) {
        if (isFinishing()) {
            return;
        }
        // The base class's titleBar is hidden in favour of this layout's title_bar. title_bar
        // starts opaque with the exit button hidden until the next scroll or blur completion
        // changes that.
        titleBar.setVisibility(View.GONE);
        title_bar.setAlpha(1);
        refreshNickname();
        mIBBlurExit.setVisibility(View.GONE);

        if (userInfo == null) {
            showReadTime(null);
            showComments(null);
        } else {
            showReadTime(userInfo.getUser());
            showComments(userInfo.getComments());
            showReadPreferences(userInfo.getPtags());
        }
        showFollowCounts(userInfo == null ? null : userInfo.getUser());
        // The signed-in user's avatar comes from CommonMethod.getPhoto rather than from the
        // response.
        if (CommonMethod.isCurrentUser(passId)) {
            loadHeadPhoto(CommonMethod.getPhoto());
        } else {
            loadHeadPhoto(userInfo == null || userInfo.getUser() == null ? "" : userInfo.getUser().getAvatar());
        }
        // Redraws recentRecords on every profile refresh, so the book slots show whichever list is
        // held at that moment.
        showRecentRecords(recentRecords);
    }

    /**
     * 粉丝数和关注数，点击打开我的粉丝、我的关注
     */
    private void showFollowCounts(final UserGeneralInfoEntity.User user) {
        TextView fans = (TextView) rootView.findViewById(R.id.mTVFans);
        TextView follows = (TextView) rootView.findViewById(R.id.mTVFollows);
        fans.setText(getString(R.string.user_fans_dialog_title) + " " + (user == null ? 0 : user.getFollowers()));
        follows.setText(getString(R.string.user_follow_dialog_title) + " " + (user == null ? 0 : user.getFollowing()));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null || CommonMethod.checkThrottle(500)) {
                    return;
                }
                Intent intent = new Intent(UserGeneralInfoActivity.this,
                        view.getId() == R.id.mTVFans ? FansActivity.class : FollowUserActivity.class);
                intent.putExtra("bbs_query_info_passid", String.valueOf(user.getPassid()));
                startActivity(intent);
            }
        };
        fans.setOnClickListener(listener);
        follows.setOnClickListener(listener);
    }

    private boolean passIdChanged = false;
    @BindView(R.id.blur_view)
    SimpleDraweeView blur_view;
    @BindView(R.id.header_info)
    LinearLayout header_info;

    /**
     * blur 设置用户头像
     */
    private void loadHeadPhoto(String photoUrl) {
        mHeadUserPhoto.setImageURI(photoUrl);
        blur_view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        int width = DensityUtil.getScreenWidth(this);
        int height = DensityUtil.dpToPx(this, 228f);
        //增加后处理
        BlurPostprocessor blurPost = new BlurPostprocessor(this, 4, 4);
        blurPost.setOnProcessCompleterdListener(this);

        if (!TextUtils.isEmpty(photoUrl)) {
            //读取用户头像
            FrescoUtils.loadUrl(photoUrl, blur_view, blurPost, width / 4, height / 4, null);
        } else {
            FrescoUtils.load(Uri.parse("res://" + getPackageName() + ""), blur_view, blurPost, width / 4, height / 4, null);
        }
    }

    /**
     * 设置近期阅读数据
     */
    private void showRecentRecords(List<RecentRecord> recentRecords) {
        if (recentRecords == null) {
            mLLRecordLayout.setVisibility(View.GONE);
            mLLNoRecordLayout.setVisibility(View.VISIBLE);
        } else {
            int dataCount = recentRecords.size();
            if (dataCount == 0) {
                mLLRecordLayout.setVisibility(View.GONE);
                mLLNoRecordLayout.setVisibility(View.VISIBLE);
                return;
            } else if (dataCount >= 1) {
                mLLNoRecordLayout.setVisibility(View.GONE);
                mLLRecordLayout.setVisibility(View.VISIBLE);
            }
            RecentRecord record = null;
            for (int pos = 0; pos < 4; pos++) {
                if (pos > recentRecords.size() - 1) {
                    bookLayout[pos].setVisibility(View.INVISIBLE);
                } else {
                    record = recentRecords.get(pos);
                    if (record != null) {
                        bookLayout[pos].setVisibility(View.VISIBLE);
                        bookCover[pos].setImageURI(record.getImage_url());
                        // The record stored in the cover's tag is what openBook reads when the
                        // cover is clicked.
                        bookCover[pos].setTag(record);
                        bookTitle[pos].setText(record.getTitle());
                    } else {
                        bookLayout[pos].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 设置读书时长
     */
    private void showReadTime(UserGeneralInfoEntity.User userTemp) {
        int hour = 0;
        int min = 0;
        if (userTemp != null && !TextUtils.isEmpty(userTemp.getReadtime())) {
            min = Integer.parseInt(userTemp.getReadtime());
            if (min >= 60) {
                hour = min / 60;
                min = min % 60;
            }
            mTVReadTimeHour.setText(hour + "");
            mTVReadTimeMinute.setText(min + "");
        } else {
            mTVReadTimeHour.setText("");
            mTVReadTimeMinute.setText("");
        }
    }

    /**
     * 设置我的书评
     */
    private void showComments(UserGeneralInfoEntity.MyBookComment myBookComment) {
        if (myBookComment == null || myBookComment.getList() == null || myBookComment.getList().isEmpty()) {
            //没有评论数据
            mLLNoCommentLayout.setVisibility(View.VISIBLE);
            mLLHasCommentLayout.setVisibility(View.GONE);
            return;
        }

        List<UserGeneralInfoEntity.CommentEntity> commentEntity = myBookComment.getList();

        mLLHasCommentLayout.setVisibility(View.VISIBLE);
        mLLNoCommentLayout.setVisibility(View.GONE);
        if (myBookComment.hasMore()) {
            if (commentEntity.size() > 5) {
                List<UserGeneralInfoEntity.CommentEntity> copyComments = commentEntity.subList(0, 5);
                commentAdapter.setComments(copyComments);
            } else {
                commentAdapter.setComments(commentEntity);
            }
            mTVMoreComment.setVisibility(View.VISIBLE);
            mTVMoreComment.setText("查看全部评论");
        } else {
            commentAdapter.setComments(commentEntity);
            mTVMoreComment.setVisibility(View.GONE);
        }
    }

    @BindViews({R.id.mTVReadPreference1, R.id.mTVReadPreference2, R.id.mTVReadPreference3, R.id.mTVReadPreference4, R.id.mTVReadPreference5, R.id.mTVReadPreference6})
    TextView[] mTVReadPreferenceViews = new TextView[6];

    /**
     * 设置阅读偏好
     */
    public void showReadPreferences(List<RecommendEntity.Ptag> ptags) {
        if (ptags == null || ptags.isEmpty()) {
            mLLHasReadPreferenceLayout.setVisibility(View.VISIBLE);
            return;
        }
        mLLHasReadPreferenceLayout.setVisibility(View.VISIBLE);
        int ptagCount = ptags.size();
        // Stops at index 5 because mTVReadPreferenceViews has six entries; any extra tags are
        // ignored.
        for (int i = 0; i < ptagCount && i <= 5; i++) {
            RecommendEntity.Ptag ptag = ptags.get(i);
            if (ptag == null) {
                continue;
            }
            mTVReadPreferenceViews[i].setTag(R.id.tag_id, ptag.getId());
            mTVReadPreferenceViews[i].setTag(R.id.tag_name, ptag.getName());
            String name = ptag.getName();
            if (name.length() <= 2) {
                mTVReadPreferenceViews[i].setText(name);
            } else {
                Pattern p = Pattern.compile("");
                Matcher m = p.matcher(name);
                if (m.matches()) {
                    if (name.length() <= 6) {
                        mTVReadPreferenceViews[i].setText(name);
                    } else {
                        mTVReadPreferenceViews[i].setText(name.substring(0, 6));
                    }
                } else {
                    mTVReadPreferenceViews[i].setText(name.substring(0, 2));
                }
            }
        }
    }

    /**
     * A photo change redraws the header, but only on the user's own profile. A non-zero passid
     * means the account changed, so the recent records and the profile are loaded again. A
     * nickname change refreshes both titles.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("photo".equals(key) && CommonMethod.isCurrentUser(passId)) {
                String photoUrl = CommonMethod.getPhoto();
                if (!TextUtils.isEmpty(photoUrl)) {
                    loadHeadPhoto(photoUrl);
                } else {
                    loadHeadPhoto("");
                }
            } else if ("passid".equals(key)) {
                if (CommonMethod.getPassid() != 0) {
                    passIdChanged = true;
                    loaded = false;
                    // When recentRecords is still null, no reload is started here; the next
                    // loadRecentRecords2 call performs it, which clearing loaded allows.
                    if (recentRecords != null) {
                        recentRecords.clear();
                        loadRecentRecords2();
                    }
                    setupSlidingPane();
                }
            } else if ("nickname".equals(key)) {
                refreshNickname();
            }
        }
    };

    /**
     * 刷新title处nick_name
     */
    private void refreshNickname() {
        mTVTitleName.setText(getTitle2());
        title_bar.setCenterTitle(getTitle2());
    }

    /**
     * 编辑个人资料
     */
    @OnClick({R.id.mHeadUserPhoto, R.id.mTVEditMyInfo})
    public void goMyUserEdit(final View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        if (R.id.mHeadUserPhoto == view.getId()) {
            CommonMethod.reportEvent(UserGeneralInfoActivity.this, "my_avatar");
        } else if (R.id.mTVEditMyInfo == view.getId()) {
            CommonMethod.reportEvent(UserGeneralInfoActivity.this, "left_my_edit");
        }
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            CommonMethod.reportEvent(UserGeneralInfoActivity.this, "editprofile_my");
            startActivity(new Intent(UserGeneralInfoActivity.this, MyUserEditActivity.class));
        } else {
            CommonMethod.reportEvent(UserGeneralInfoActivity.this, "left_login");
            Intent intent = new Intent(UserGeneralInfoActivity.this, LoginActivity.class);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.user.MyUserEditActivity");
            startActivity(intent);
        }
    }

    /**
     * 阅读时长兑换
     */
    @OnClick(R.id.mTVTimeReward)
    public void goTimeReward() {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(UserGeneralInfoActivity.this, "timereward");
        openUrlOrLogin("readtime", "exchange");
    }

    /**
     * 阅读时长排行榜
     */
    @OnClick(R.id.mTVLookRanking)
    public void goLookRanking() {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(UserGeneralInfoActivity.this, "photo_timerank");
        openUrlOrLogin("readtime", "rank");
    }

    /**
     * 编辑阅读偏好
     */
    @OnClick(R.id.mRLReadPreferenceGoSetting)
    public void goReadPreferenceSetting() {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(UserGeneralInfoActivity.this, "photo_readpreference");
        openUrlOrLogin("preference", "setPtag");
    }

    /**
     * 我的书评更多
     */
    @OnClick(R.id.mTVMoreComment)
    public void goMyMoreComment() {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        startActivity(new Intent(UserGeneralInfoActivity.this, MyBookCommentActivity.class));

    }

    /**
     * 书籍
     */
    @OnClick({R.id.mIVBookCover1, R.id.mIVBookCover2, R.id.mIVBookCover3, R.id.mIVBookCover4})
    public void openBook(View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(UserGeneralInfoActivity.this, "my_book");
        RecentRecord recentRecord = (RecentRecord) view.getTag();
        openRecentBook(recentRecord);
    }

    /**
     * 打开近期阅读
     */
    public void openRecentBook(RecentRecord recentRecord) {
        if (recentRecord != null) {
            BaseBook book = BookConverter.toBaseBook(recentRecord);
            if (book != null) {
                book.setIs_new(0);
                book.setFromRecentReading(0);
                if (book.getBookType() != null) {
                    BookInfoMod.getInstance().updateBookOpenTimeToDB(book.getId(), book.getBookType(), System.currentTimeMillis() + "");
                }
                Intent intent = new Intent(this, FBReader.class);
                intent.putExtra("book", book);
                intent.setAction("action.fromShelf");
                startActivity(intent);
            }
        }
    }

    /**
     * 同步阅读时长
     */
    private void pushReadTime() {
        ReadTimeMod.getInstance().pushReadTimeAsync(false);
    }

    /**
     * 绘制时间动画
     */
    private void animateReadTime(int hourOld, int hourNew, int minOld, int minNew) {
        ValueAnimator vaHour;
        if (hourNew == hourOld) {
        } else {
            vaHour = ValueAnimator.ofInt(hourOld, hourNew);
            vaHour.setTarget(mTVReadTimeHour);
            vaHour.setDuration(1000);
            vaHour.start();
            vaHour.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int IntegerVal = (Integer) animation.getAnimatedValue();
                    mTVReadTimeHour.setText(IntegerVal + "");
                }
            });
        }
        if (minNew == minOld) {
        } else {
            ValueAnimator vaMinute = ValueAnimator.ofInt(minOld, minNew);
            vaMinute.setTarget(mTVReadTimeMinute);
            vaMinute.setDuration(1000);
            vaMinute.start();
            vaMinute.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int IntegerVal = (Integer) animation.getAnimatedValue();
                    mTVReadTimeMinute.setText(IntegerVal + "");
                }
            });
        }
    }

    /**
     * Shared by loadRecentRecords2, the handler, the passid listener and bindUserInfo. It stays
     * null until a load assigns it.
     */
    private List<RecentRecord> recentRecords;

    /**
     * Set in onResume and onPause; see the scroll listener for its use.
     */
    private boolean paused = false;

    /**
     * Runs once until loaded is cleared. Auto-registered or logged-out users read local records
     * only, and so do logged-in users unless AutoMenuMod parameter "7" equals 2. In that case a
     * non-empty local list is uploaded and then cleared, and an empty one triggers a download.
     * Results arrive through handler; this method draws nothing itself.
     */
    public void loadRecentRecords2() {
        if (!loaded) {
            loaded = true;
        } else {
            return;
        }
        int autoFlag = CommonMethod.getAutoRegisterValue();
        if (autoFlag == 1 || !CommonMethod.isLogin()) {
            loadLocalRecords();
        } else {
            if (AutoMenuMod.getInstance().getParam("7") == 2) {
                recentRecords = RecentRecordMod.getInstance().loadRecentRecords();
                if (recentRecords == null || recentRecords.size() != 0) {
                    RecentRecordMod.getInstance().upLoadRecentRecordDatas(BookConverter.convertRecentRecords(recentRecords), handler);
                    if (recentRecords != null) {
                        // The list is cleared after being handed to the upload, so the handler's
                        // success path replaces it with the server's list instead of appending to
                        // it.
                        recentRecords.clear();
                    }
                } else {
                    downloadRecentRecords();
                }
            } else {
                loadLocalRecords();
            }
        }
    }

    private Handler handler = new ActivityHandler(this);

    /**
     * Holds the activity through a WeakReference, so pending messages do not keep a closed page in
     * memory. Messages that arrive after the activity has been collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<Context> activityRef;

        public ActivityHandler(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserGeneralInfoActivity activity = (UserGeneralInfoActivity) activityRef.get();
            if (activity != null && msg != null) {
                switch (msg.what) {
                    // what 0 falls back to the local records and draws them.
                    case 0:
                        activity.loadLocalRecords();
                        activity.showRecentRecords(activity.recentRecords);
                        break;
                    case 1:
                        switch (msg.arg1) {
                            // This result code carries a RecentRecordRespone in obj. Its data is
                            // appended to a non-empty list or replaces an empty one, and an empty
                            // result falls back to local records before drawing.
                            case 2016070411:

                                if (activity.recentRecords != null && activity.recentRecords.size() > 0) {
                                    activity.recentRecords.addAll(((RecentRecordRespone) msg.obj).getData());
                                } else {
                                    activity.recentRecords = ((RecentRecordRespone) msg.obj).getData();
                                }
                                if (activity.recentRecords.isEmpty()) {
                                    activity.loadLocalRecords();
                                }
                                activity.showRecentRecords(activity.recentRecords);
                                break;
                            // This result code starts a download, whose result comes back to this
                            // handler.
                            case 2016070412:
                                activity.downloadRecentRecords();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Downloads with 0 as the first argument and sends the outcome to handler.
     */
    private void downloadRecentRecords() {
        RecentRecordMod.getInstance().downLoadRecentRecordDatas(0, handler);
    }

    /**
     * Replaces recentRecords with the local list; callers decide when to draw it.
     */
    private void loadLocalRecords() {
        recentRecords = RecentRecordMod.getInstance().loadRecentRecords();
    }

    /**
     * 统一接口跳转h5页面
     */
    private void openUrlOrLogin(String controller, String action) {
        String url = ApiParamUtils.buildActionUrl(controller, action);

        Intent intent;
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            intent = new Intent(this, BrowserFrgtActivity.class);
            url = url + ApiParamUtils.buildParamSuffix();
            intent.putExtra("url", url);
            intent.putExtra("is_from_user_general_info", true);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("login_intent_hasExtraParams", true);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
        }
        startActivity(intent);
    }


    /**
     * EventBus payload; updateReadPreferenceDatas reads a "taglist" JSON string from its bundle.
     */
    public static class BundleEvent {
        private Bundle bundle;

        public BundleEvent(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * 响应阅读偏好列表编辑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateReadPreferenceDatas(BundleEvent bundleEvent) {
        Bundle bundle = bundleEvent.getBundle();
        if (bundle == null) {
            return;
        }
        Object obj = bundle.getString("taglist");
        if (obj != null) {
            Gson gson = MainApplication.getGson();
            ArrayList<RecommendEntity.Ptag> ptags;
            try {
                ptags = gson.fromJson(obj.toString(), new TypeToken<ArrayList<RecommendEntity.Ptag>>() {
                }.getType());
            } catch (Exception e) {
                return;
            }

            if (userInfo != null) {
                userInfo.setPtags(ptags);
            }
            if (ptags.size() == 6) {
                showReadPreferences(ptags);
            }
        }

    }

}
