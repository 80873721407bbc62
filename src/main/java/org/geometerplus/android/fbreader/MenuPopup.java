/*
 * Builds and runs the reader's main overlay menu: a top bar, a bottom bar with a chapter or page
 * slider, a day/night toggle and a drop-down list of book actions, all inflated once into a
 * CustomPopupWindow. createControlPanel must run first, since it creates the window, inflates the
 * layout and wires every listener through initView and then initData. show_ and hide_ then animate
 * the bars in and out and switch the system UI to match. Button and list clicks hide the
 * activity's active popup at once but defer their real action by SYSTEM_UI_DELAY plus
 * MENU_ANIM_DELAY, then start other popups or actions by string id. The slider turns pages live
 * for local books and jumps by chapter index for other books, and update resyncs it unless a drag
 * is in progress.
 */
package org.geometerplus.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.share.ShareManager;
import com.alretec.reader.share.entity.ShareEntity;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.SystemUiUtils;
import com.alretec.reader.util.ToastUtil;
import com.umeng.analytics.social.UMSocialService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * Keeps its views as fields once initView has run; most methods use these fields without null
 * checks, so they assume createControlPanel has already been called.
 */
class MenuPopup extends ButtonsPopupPanel {

    final static String ID = "ShowMenuPopup";
    private SeekBar mSliderSb;
    private TextView mLeftTv, mRightTv;
    private TextView mProgressTitleTv;
    private View mLayout;
    /**
     * Bottom-bar buttons, filled by initView in the order chapter, light, option, more; initData
     * gives each one the shared click listener.
     */
    private TextView[] tvs = new TextView[4];
    /**
     * Top-bar buttons: index 0 is the pay button, made invisible for local books, and index 1
     * toggles the drop-down action list.
     */
    private TextView[] mTextView = new TextView[2];
    private ListView mMenuList;
    private TextView mProgressChapterNameTv;
    private ImageButton mBackIBtn;
    private RelativeLayout blankLayout;
    private ImageView mToggleDayNight;
    /**
     * menuTop and menuBottom receive the enter and exit animations; mReadChapterLayout is the
     * chapter progress popup shown while dragging or switching chapters.
     */
    private LinearLayout menuTop, menuBottom, mReadChapterLayout;

    /**
     * Rows backing the action list, each with "img" and "title" keys; row 0 is always the bookmark
     * entry, whose title setMenuListBookmarkName rewrites before each opening.
     */
    private List<Map<String, Object>> mMenuMapList;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Set when the back button is pressed while the activity's status bar flag is off, so the next
     * hide_ leaves the system UI shown; show_ clears it. Being static, it is shared by every
     * instance.
     */
    private static boolean mIsImmersiveExit = false;

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * A replacement handler only hides the chapter progress popup on HIDE_PROGRESS if it does so
     * itself.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Created during construction, so the no-argument Handler binds to the constructing thread's
     * Looper; it hides the chapter progress popup on HIDE_PROGRESS and ignores every other code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_PROGRESS:
                    hideChapterProgressPop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the app in mFbReaderApp for the bookmark, colour-profile and text-view calls below; no
     * views exist until createControlPanel runs.
     */
    MenuPopup(FBReaderApp app) {
        super(app);
        this.mFbReaderApp = app;
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Opens the menu: resets the immersive-exit flag, shows the system bars when the activity's
     * status bar flag is off, lets the base class show the window, then refreshes the slider and
     * toggle icon before starting the enter animations.
     */
    @Override
    protected void show_() {
        mIsImmersiveExit = false;
        // Uses the app singleton's window rather than mActivity, and skips the system UI call when
        // that window is null.
        FBReader fbReader = (FBReader) FBReaderApp.Instance().getWindow();
        if (fbReader != null && !fbReader.getShowStatusBarFlag()) {
            showSystemUI();
        }
        super.show_();
        // setupNavigation and setupDayNightDisplay read the inflated layout, so they are called
        // only once the window exists.
        if (myWindow != null) {
            setupNavigation();
            setupDayNightDisplay();
        }
        show();
    }

    /**
     * Closes the menu: the action list vanishes instantly, the bars run their exit animations, and
     * the window itself is hidden only after MENU_ANIM_DELAY so those animations stay visible.
     */
    @Override
    protected void hide_() {

        hideMenuWithNoAnim();
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_top_anim_out);
        menuTop.startAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.aphla_anim_out);
        menuBottom.startAnimation(animation1);

        hideChapterProgressPop();
        hideToggleDayNightEffect();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myWindow != null) {
                    myWindow.hide();
                }
            }
        }, AppConstants.MENU_ANIM_DELAY);

        // Returns to hidden system bars unless the activity keeps its status bar or the back
        // button set mIsImmersiveExit, in which case the bars stay visible.
        if (mActivity != null && !mActivity.getShowStatusBarFlag() && !mIsImmersiveExit) {
            hideSystemUI();
        }

    }

    /**
     * True while the user drags the slider; update checks it so that a page or chapter change does
     * not move the slider under the finger.
     */
    private volatile boolean myIsInProgress;
    private UMSocialService mSocialControllerService;

    /**
     * Plays the bar enter animations and, 300 ms later, slides the day/night toggle back in and
     * makes it visible again after hide_ left it GONE.
     */
    private void show() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_top_anim_in);
        menuTop.startAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.menu_alpha_anim_in);
        menuBottom.startAnimation(animation1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FadeInDayNightEffect();
                mToggleDayNight.setVisibility(View.VISIBLE);
            }
        }, 300);

    }

    /**
     * Posts to the calling thread's Looper; falls back to the app singleton's window when
     * mActivity or its Window is not yet set.
     */
    public void showSystemUI() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && mActivity.getWindow() != null) {
                    SystemUiUtils.showSystemUI(mActivity.getWindow());
                } else {
                    SystemUiUtils.showSystemUI(((FBReader) FBReaderApp.Instance().getWindow()).getWindow());
                }
            }
        });
    }

    /**
     * Waits SYSTEM_UI_DELAY before hiding the bars; unlike showSystemUI it has no fallback and
     * needs mActivity to be set.
     */
    public void hideSystemUI() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUiUtils.hideSystemUI(mActivity.getWindow());
            }
        }, AppConstants.SYSTEM_UI_DELAY);
    }

    /**
     * The list stays VISIBLE during hideMenu's exit animation, so this still returns true until
     * that animation ends.
     */
    @Override
    public boolean isMenuShowing() {
        if (mMenuList.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void hideActiveMenu() {
        hideMenu();
    }

    private void showMenu() {
        if (mMenuList.getVisibility() != View.VISIBLE) {
            mMenuList.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_anim_in);
            mMenuList.startAnimation(animation);
        }
    }

    /**
     * Animates the list out and sets it GONE only in onAnimationEnd; calling it again before then
     * restarts the animation, because the visibility check still passes.
     */
    private void hideMenu() {
        if (mMenuList.getVisibility() != View.GONE) {
            Animation out = AnimationUtils.loadAnimation(mActivity, R.anim.menu_anim_out);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayout.clearAnimation();
                    mMenuList.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            mMenuList.startAnimation(out);
        }
    }

    /**
     * Used when another action takes over, so the list disappears without waiting for an
     * animation.
     */
    private void hideMenuWithNoAnim() {
        if (mMenuList.getVisibility() != View.GONE) {
            mMenuList.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while a slider drag is in progress or before the window exists.
     */
    @Override
    protected void update() {
        if (!myIsInProgress && myWindow != null) {
            setupNavigation();
        }
    }

    /**
     * On a repeat call for the same activity only the top padding is recomputed from
     * FullScreenOption; otherwise a new window is built, and initView must run before initData
     * because initData uses the views it finds.
     */
    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        if (myWindow != null && activity == myWindow.getActivity()) {
            // When FullScreenOption is true the layout gets no top padding; when false it is
            // pushed down by the status bar height so the top bar sits below the status bar.
            boolean isShowSystemUI = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).FullScreenOption.getValue();
            if (isShowSystemUI) {
                mLayout.setPadding(0, 0, 0, 0);
            } else {
                Log.i(TAG, "isShowSystemUI---" + isShowSystemUI);
                int statusBarHeight = DensityUtil.getStatusBarHeight(activity);
                mLayout.setPadding(0, statusBarHeight, 0, 0);
            }
            return;
        }
        // A new or different activity gets a fresh window, and every view field is replaced by the
        // new layout's views.
        mActivity = (FBReader) activity;
        myWindow = new CustomPopupWindow(mActivity, root, CustomPopupWindow.Location.BottomTopMenu);
        myWindow.setFocusable(true);
        // Inflated with the window as parent but not attached; initView adds it to the window
        // after looking up its children.
        mLayout = LayoutInflater.from(mActivity).inflate(R.layout.menu_bar, myWindow, false);
        initView(mLayout);
        initData();

    }

    private void showChapterProgressPop() {
        if (mReadChapterLayout != null) mReadChapterLayout.setVisibility(View.VISIBLE);
    }

    public void hideChapterProgressPop() {
        if (mReadChapterLayout != null) mReadChapterLayout.setVisibility(View.GONE);
    }

    /**
     * Extra arguments are ignored.
     */
    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root, Object... objects) {
        createControlPanel(activity, root);
    }

    /**
     * Looks everything up through mLayout rather than contentView; both are the same view when
     * called from createControlPanel.
     */
    private void initView(View contentView) {
        menuTop = (LinearLayout) mLayout.findViewById(R.id.menu_top);
        menuBottom = (LinearLayout) mLayout.findViewById(R.id.menu_bottom);
        mSliderSb = (SeekBar) mLayout.findViewById(R.id.st_slider);
        mLeftTv = (TextView) mLayout.findViewById(R.id.tv_left);
        mRightTv = (TextView) mLayout.findViewById(R.id.tv_right);
        mReadChapterLayout = (LinearLayout) mLayout.findViewById(R.id.readChapter_layout);
        mProgressTitleTv = (TextView) mLayout.findViewById(R.id.progress_title);
        // Attaches the inflated layout to the popup window; every step after this one is only a
        // lookup.
        myWindow.addView(mLayout);

        tvs[0] = (TextView) mLayout.findViewById(R.id.st_chapter_tv);
        tvs[1] = (TextView) mLayout.findViewById(R.id.st_light_tv);
        tvs[2] = (TextView) mLayout.findViewById(R.id.st_option_tv);
        tvs[3] = (TextView) mLayout.findViewById(R.id.st_more_tv);

        mBackIBtn = (ImageButton) mLayout.findViewById(R.id.bar_back_tv);

        mTextView[0] = (TextView) mLayout.findViewById(R.id.bar_pay_tv);
        mTextView[1] = (TextView) mLayout.findViewById(R.id.bar_more_tv);

        blankLayout = (RelativeLayout) mLayout.findViewById(R.id.st_blank_layout);

        mMenuList = (ListView) mLayout.findViewById(R.id.more_menu_listview);

        mToggleDayNight = (ImageView) mLayout.findViewById(R.id.toggleDayNight);

        mProgressChapterNameTv = (TextView) mLayout.findViewById(R.id.progress_chapterName);
        // The bookmark page layout inside the menu_bar layout is not used by this menu, so it is
        // hidden.
        mLayout.findViewById(R.id.viewpager_mark_layout).setVisibility(View.GONE);
    }

    /**
     * Last chapter index read from the model; shared by setupNavigation and the previous/next
     * buttons, and left unchanged whenever the model has no chapter info.
     */
    int currentChapter = 0;

    /**
     * Sets padding, the toggle icon and the action list, then attaches every listener; it runs
     * once for each created window.
     */
    private void initData() {
        boolean isShowSystemUI = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).FullScreenOption.getValue();
        if (isShowSystemUI) {
            mLayout.setPadding(0, 0, 0, 0);
        } else {
            Logger.info(TAG, "initData " + "isShowSystemUI：" + isShowSystemUI);
            int statusBarHeight = DensityUtil.getStatusBarHeight(mActivity);
            mLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        if (mReadChapterLayout != null) {
            mReadChapterLayout.setVisibility(View.GONE);
        }
        setupDayNightDisplay();
        // SimpleAdapter binds each map's "img" and "title" values to the icon and text views of
        // item_menu, matched by position in the two arrays.
        mMenuMapList = this.getMenuData();
        mSimpleAdapter = new SimpleAdapter(mActivity, mMenuMapList, R.layout.item_menu, new String[]{"img", "title"}, new int[]{R.id.item_menu_image,
                R.id.item_menu_text});
        mMenuList.setAdapter(mSimpleAdapter);
        // Action list clicks dispatch on the row's displayed text, so the titles built in
        // getMenuData and setMenuListBookmarkName must match the strings compared below exactly.
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideMenuWithNoAnim();
                final String itemString = ((TextView) view.findViewById(R.id.item_menu_text)).getText().toString();
                if (mActivity != null && mActivity.isPopupShowing()) {
                    mActivity.hideActivatePopup();
                }
                // The action waits SYSTEM_UI_DELAY plus MENU_ANIM_DELAY, which covers both the
                // window-hide delay in hide_ and the system UI delay, before anything is opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemString.equals("添加书签")) {
                            CommonMethod.reportEvent(mActivity, "read_bookmark");
                            // Adds a bookmark only when none already matches the current position;
                            // otherwise it reports failure without adding one.
                            if (mFbReaderApp != null && !mFbReaderApp.isSameBookmark()) {
                                mFbReaderApp.addInvisibleBookmark();
                                ToastUtil.show("添加书签成功");
                            } else {
                                ToastUtil.show("添加书签失败");
                            }
                        } else if (itemString.equals("取消书签")) {
                            // Removes the bookmark matching the current position, if there is one;
                            // both missing cases show the failure toast.
                            if (mFbReaderApp != null && mFbReaderApp.isSameBookmark()) {
                                Bookmark book = mFbReaderApp.getSameBookmark();
                                if (book != null) {
                                    ToastUtil.show("取消书签成功");
                                    mFbReaderApp.deleteBookmark(book);
                                } else {
                                    ToastUtil.show("取消书签失败");
                                }
                            } else {
                                ToastUtil.show("取消书签失败");
                            }
                        } else if (itemString.equals("书籍详情")) {
                            CommonMethod.reportEvent(mActivity, "read_bookdetail");
                            // Needs a network connection and a loaded book; each failure shows a
                            // toast and stops.
                            if (!NetworkUtils.isNetworkAvailable()) {
                                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                                return;
                            }
                            if (mActivity.reader2345Book == null) {
                                ToastUtil.show(mActivity.getResources().getString(R.string.book_err_net));
                                return;
                            }
                            BaseBook baseBook = mActivity.reader2345Book.getBasebook();
                            String type = baseBook.getBookType();
                            // Type "0" books are opened by url_id and types "2" and "4" by id; any
                            // other non-empty type shows the error toast, and an empty type does
                            // nothing.
                            if (!StringUtils.isEmpty(type)) {
                                if ("0".equals(type)) {
                                    //需使用 url_id
                                    String book_id = Integer.toString(baseBook.getUrl_id());
                                    CommonMethod.openBookDetailWithType(mActivity, book_id, "0");
                                } else if ("2".equals(type)) {
                                    String book_id = Integer.toString(baseBook.getId());
                                    CommonMethod.openBookDetailWithType(mActivity, book_id, "2");
                                } else if ("4".equals(type)) {
                                    String book_id = Integer.toString(baseBook.getId());
                                    CommonMethod.openBookDetailWithType(mActivity, book_id, "4");
                                } else {
                                    ToastUtil.show(mActivity.getResources().getString(R.string.book_err_net));
                                }
                            }
                        } else if (itemString.equals("查看评论")) {
                            CommonMethod.reportEvent(mActivity, "read_comment");
                            if (!NetworkUtils.isNetworkAvailable()) {
                                ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                                return;
                            }
                            mActivity.showPopup("show_comment_popup");
                        } else if (itemString.equals("分享本书")) {
                            CommonMethod.reportEvent(mActivity, "read_share");
                            // Sharing does nothing unless the activity, its book and the base book
                            // are all present.
                            if (mActivity != null && mActivity.reader2345Book != null && mActivity.reader2345Book.getBasebook() != null) {
                                ShareEntity shareEntity = new ShareEntity();
                                String imagePath = null;
                                String title = null;
                                String content = null;
                                String link = null;

                                BaseBook baseBook = mActivity.reader2345Book.getBasebook();
                                title = baseBook.getTitle();
                                // An empty title falls back to the share_title string resource.
                                if (TextUtils.isEmpty(title)) {
                                    title = mActivity.getResources().getString(R.string.share_title);
                                }
                                // Type "1" shares a fixed app link, text and logo; type "2" builds
                                // the book link from id; every other type, including a null one,
                                // builds the library link from url_id. The last two also embed the
                                // author, title and link in the text.
                                if ("1".equals(baseBook.getBookType())) {
                                    link = "https://reader.example/app/";
                                    content = mActivity.getResources().getString(R.string.share_content);
                                    imagePath = "https://img.reader.example/bookimg/public/pic/app/logo.png";
                                } else if ("2".equals(baseBook.getBookType())) {
                                    link = CommonMethod.getBookShareUrl("" + baseBook.getId());
                                    content = String.format("我正在看 %s 的小说《 %s 》，很不错哦！#书海文库#分享给大家 %s", baseBook.getAuthor(), baseBook.getTitle(), link);
                                    imagePath = baseBook.getImage_link();
                                } else {
                                    link = CommonMethod.getLibraryShareUrl("" + baseBook.getUrl_id());
                                    content = String.format("我正在看 %s 的小说《 %s 》，很不错哦！#书海文库#分享给大家 %s", baseBook.getAuthor(), baseBook.getTitle(), link);
                                    imagePath = baseBook.getImage_link();
                                }
                                shareEntity.setTitle(title);
                                shareEntity.setLink(link);
                                shareEntity.setContent(content);
                                shareEntity.setImage(imagePath);
                                shareEntity.setShowid("1,2,3,4");
                                ShareManager.getInstance().share(mActivity, shareEntity);
                            }
                        }
                    }
                }, AppConstants.SYSTEM_UI_DELAY + AppConstants.MENU_ANIM_DELAY);
            }
        });
        // INVISIBLE, unlike GONE, keeps the pay button's space in the top bar.
        if (mActivity != null && mActivity.isLocalBook) {
            mTextView[0].setVisibility(View.INVISIBLE);
        }
        // Shared by the four bottom buttons, the two top buttons and the back button: every button
        // except "more" closes the list and the active popup right away and runs its action after
        // the delay, while "more" only toggles the list.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getId() != R.id.bar_more_tv) {
                    hideMenuWithNoAnim();
                }
                if (mActivity != null && mActivity.isPopupShowing() && view.getId() != R.id.bar_more_tv) {
                    boolean isHiteActionPopup = false;
                    // When the activity's status bar flag is off, the back button marks an
                    // immersive exit, so hide_ skips hiding the system UI.
                    if (!mActivity.getShowStatusBarFlag()) {
                        isHiteActionPopup = true;
                    }
                    if (isHiteActionPopup && view.getId() == R.id.bar_back_tv) {
                        mIsImmersiveExit = true;
                    }
                    mActivity.hideActivatePopup();

                }
                // Also posted for the "more" button, which reaches no case in the switch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Actions run only when CommonMethod.checkThrottle(500) returns false.
                        if (!CommonMethod.checkThrottle(500)) {
                            switch (view.getId()) {
                                case R.id.bar_back_tv://返回
                                    Application.runAction("cancelMenu", "control_show_read_exit_popup");
                                    break;
                                case R.id.st_more_tv: //更多设置
                                    CommonMethod.reportEvent(mActivity, "read_settingmore");
                                    mActivity.showPopup("show_other_setting_popup");
                                    break;
                                case R.id.st_chapter_tv: //目录
                                    CommonMethod.reportEvent(mActivity, "read_chapter");
                                    mActivity.showPopup("toc");
                                    break;
                                case R.id.st_light_tv: //亮度
                                    CommonMethod.reportEvent(mActivity, "read_bright/eyeprotect");
                                    mActivity.showPopup("show_control_brightness");
                                    break;
                                case R.id.st_option_tv: //阅读设置
                                    CommonMethod.reportEvent(mActivity, "read_readoption");
                                    Application.runAction("control_font_size");
                                    break;
                                case R.id.bar_pay_tv: //全部下载
                                    CommonMethod.reportEvent(mActivity, "read_batch_download");
                                    // Batch download opens the batch payment popup unless isTushu
                                    // is true, in which case the full-buy popup is shown.
                                    if (!mActivity.isTushu()) {
                                        Application.runAction("control_show_read_payment_batch_popup", "control_show_read_payment_batch_popup");
                                    } else {
                                        Application.runAction("control_show_read_fullbuy_popup", "control_show_read_fullbuy_popup", "");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }, AppConstants.SYSTEM_UI_DELAY + AppConstants.MENU_ANIM_DELAY);
                // Runs immediately, not after the delay: the list opens with its bookmark title
                // refreshed, or closes if it is visible or still animating out.
                switch (view.getId()) {
                    case R.id.bar_more_tv: //更多
                        if (mMenuList.getVisibility() == View.GONE) {
                            setMenuListBookmarkName(mMenuMapList);
                            showMenu();
                        } else {
                            hideMenu();
                        }
                        break;
                }
            }
        };
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setOnClickListener(listener);
        }
        for (int i = 0; i < mTextView.length; i++) {
            mTextView[i].setOnClickListener(listener);
        }
        mBackIBtn.setOnClickListener(listener);

        // Every touch on the blank area, not only a down event, first closes an open list and
        // otherwise the active popup; returning false leaves the event to other handlers.
        blankLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (Application != null && mMenuList.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else if (Application != null) {
                    Application.hideActivePopup();
                }
                return false;
            }
        });

        mSliderSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Page numbers here are 1-based: page 1 goes through gotoHome and any other through
            // gotoPage, then the widget is reset and repainted to show the result.
            private void gotoPage(int page) {
                final ZLTextView textView = getReader().getTextView();
                if (page == 1) {
                    textView.gotoHome();
                } else {
                    textView.gotoPage(page);
                }
                final ZLViewWidget viewWidget = getReader().getViewWidget();
                if (viewWidget != null) {
                    viewWidget.reset();
                    viewWidget.repaint();
                }
            }

            // For online books the chapter popup appears with the name of the chapter being read
            // when the drag begins.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                myIsInProgress = true;
                if (mActivity != null && mActivity.reader2345Book != null && mActivity.reader2345Book.getBookReader2FB() != null && !mActivity.isLocalBook) {
                    showChapterProgressPop();
                    mProgressChapterNameTv.setText(mActivity.reader2345Book.getBookReader2FB().getChapterName());
                }

            }

            // Online books load the chapter at the slider's index only when the drag ends; for
            // example progress 5 opens chapters.get(5) by its id if the list has at least 6
            // entries. Local books already moved page by page during the drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myIsInProgress = false;

                if (mActivity != null && mActivity.reader2345Book != null && mActivity.reader2345Book.getChapters() != null && mActivity.reader2345Book.getChapters().size() > seekBar.getProgress() && !mActivity.isLocalBook) {
                    mActivity.isOpenFromNav = true;
                    mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                    mActivity.initStatus();
                    mActivity.shouldRepaintAfterResetAnimationMode(true);
                    mActivity.reader2345Book.setProgress(mActivity.reader2345Book.getChapters().get(seekBar.getProgress()).getId());
                }
                // Reported for every drag, local or not.
                CommonMethod.reportEvent(seekBar.getContext(), "read_dragprogressbar");
            }

            // Changes set from code, such as those in setupNavigation, arrive with b false and are
            // ignored; only user drags are handled.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Local books turn pages while dragging: progress i maps to page i + 1, so
                // progress 0 goes to the start through gotoHome.
                if (b && mActivity != null && mActivity.isLocalBook) {
                    if (mFbReaderApp != null && mFbReaderApp.BookTextView != null) {
                        mFbReaderApp.BookTextView.setIsCover(false);
                        mFbReaderApp.BookTextView.setFirst(false);
                    }

                    final SeekBar slider = (SeekBar) seekBar;

                    if (slider != null) {
                        final int page = i + 1;
                        final int num = slider.getMax() + 1;
                        gotoPage(page);
                        Logger.debug(TAG, "page:" + page + "num:" + num);
                        if (mProgressTitleTv != null) {
                            // With max 199 and progress 49 this shows (50 / 200) * 100 = 25.00%.
                            mProgressTitleTv.setText("" + makeProgressText(i, slider.getMax()));
                        }
                        mActivity.nextStatus = FBReader.READER_STATUS.Last;
                        mActivity.preStatus = FBReader.READER_STATUS.First;
                    }

                } else if (b) {
                    if (mProgressTitleTv != null) {
                        mProgressTitleTv.setText(makeProgressText(i, seekBar.getMax()));
                    }
                    Logger.debug(TAG, "progress:" + i);
                    // The chapter name is shown only when the progress indexes an existing
                    // chapter.
                    if (mProgressChapterNameTv != null && mActivity != null && mActivity.reader2345Book != null && mActivity.reader2345Book.getChapters() != null && mActivity.reader2345Book.getChapters().size() > i) {

                        mProgressChapterNameTv.setText(mActivity.reader2345Book.getChapters().get(i).getTitle());
                    }
                }
            }
        });

        // Previous and next chapter buttons; both do nothing when throttled or when no book is
        // loaded, and both mark the open as coming from navigation.
        View.OnClickListener navClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!CommonMethod.checkThrottle(500)) {
                    if (mActivity.reader2345Book == null) {
                        return;
                    }
                    mActivity.isOpenFromNav = true;
                    if (view.getId() == R.id.tv_left) {
                        CommonMethod.reportEvent(view.getContext(), "read_lastchapter");
                        // When the book reader reports a local book, only a toast is shown and
                        // nothing is opened.
                        if (mActivity.reader2345Book.getBookReader2FB() != null && mActivity.reader2345Book.getBookReader2FB().isLocalBook()) {
                            ToastUtil.show("本章已是第一章");
                        } else {
                            showChapterProgressPop();
                            mActivity.shouldRepaintAfterResetAnimationMode(true);
                            mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                            mActivity.initStatus();
                            if (mActivity.getFBReaderApp().Model != null && mActivity.getFBReaderApp().Model.getBookReader2FB() != null) {
                                // Opens the chapter before the model's current chapter id; nothing
                                // opens if the model has no book reader.
                                mActivity.reader2345Book.openPre(mActivity.getFBReaderApp().Model.getBookReader2FB().getChapterId());
                            }
                            if (mFbReaderApp != null && mFbReaderApp.Model != null && mFbReaderApp.Model.getBookReader2FB() != null) {
                                // The slider moves only to an index inside 0..max; otherwise it
                                // keeps its position.
                                currentChapter = mFbReaderApp.Model.getBookReader2FB().getChapterIndex();
                            }
                            if (currentChapter >= 0 && currentChapter <= mSliderSb.getMax()) {
                                mSliderSb.setProgress(currentChapter);
                            }
                        }
                    } else if (view.getId() == R.id.tv_right) {
                            CommonMethod.reportEvent(view.getContext(), "read_nextchapter");
                            mActivity.reader2345Book.setIReader2345(mActivity.iOpenReader);
                            // Like the left button, a missing book reader is treated as an
                            // online book.
                            if (mActivity.reader2345Book.getBookReader2FB() != null && mActivity.reader2345Book.getBookReader2FB().isLocalBook()) {
                                ToastUtil.show("本章已是最后一章");
                            } else {
                                mActivity.initStatus();
                                showChapterProgressPop();
                                mActivity.shouldRepaintAfterResetAnimationMode(true);

                                // A text view still flagged as showing the cover has the flag
                                // cleared and the book opened through open() instead of openNext.
                                if (mFbReaderApp != null && mFbReaderApp.BookTextView != null && mFbReaderApp.BookTextView.getIsCover()) {
                                    mFbReaderApp.BookTextView.setIsCover(false);
                                    mActivity.reader2345Book.open();
                                } else {
                                    if (mActivity.getFBReaderApp().Model != null && mActivity.getFBReaderApp().Model.getBookReader2FB() != null) {
                                        mActivity.reader2345Book.openNext(mActivity.getFBReaderApp().Model.getBookReader2FB().getChapterId());
                                    }
                                    if (mFbReaderApp != null && mFbReaderApp.Model != null && mFbReaderApp.Model.getBookReader2FB() != null) {
                                        currentChapter = mFbReaderApp.Model.getBookReader2FB().getChapterIndex();
                                    }
                                    if (currentChapter >= 0 && currentChapter <= mSliderSb.getMax()) {
                                        mSliderSb.setProgress(currentChapter);
                                    }
                                }
                            }
                    }
                }
            }
        };

        mLeftTv.setOnClickListener(navClickListener);
        mRightTv.setOnClickListener(navClickListener);
        // Switches between the dark profile and the light profile that was in use before it, then
        // applies the stored brightness and replays the toggle's slide animation with the new
        // icon.
        mToggleDayNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String colorProfileName = mFbReaderApp.ViewOptions.ColorProfileName.getValue();
                // Any of the four light profiles switches to night; the current name is saved
                // under "bgvaule" so the way back can restore it, and bg_index becomes 3.
                if (colorProfileName.equals("defaultLight") || colorProfileName.equals("defaultByFresh") || colorProfileName.equals("defaultEye") || colorProfileName.equals("defaultYellow")) {
                    //日间模式 --> 夜间模式
                    CommonMethod.reportEvent(mActivity, "read_day");
                    setBgVaule(colorProfileName);
                    Application.runAction("night");
                    MainApplication.getSharePrefer().edit().putInt("bg_index", 3).commit();
                    // With is_sys_night_brightness true, the default, system brightness is used;
                    // otherwise the stored night level is applied, where 0 also means system
                    // brightness.
                    if (MainApplication.getSharePrefer().getBoolean("is_sys_night_brightness", true)) {//夜间
                        DensityUtil.setSystemBrightness(mActivity);
                    } else {
                        int brightnessLevel = DensityUtil.getBrightnessOptions().nightBrightness.getValue();
                        if (brightnessLevel == 0) {
                            DensityUtil.setSystemBrightness(mActivity);
                            // This return also skips the fade-out and icon refresh at the end of
                            // the handler.
                            return;
                        }
                        DensityUtil.setBrightness(mActivity, brightnessLevel);
                    }
                } else if (colorProfileName.equals("defaultDark")) {
                    //夜间模式-->日间模式

                    CommonMethod.reportEvent(mActivity, "read_night");
                    // Restores the saved profile along with its bg_index: defaultLight 0,
                    // defaultEye 1, defaultByFresh 2, defaultYellow 4; an unknown saved name runs
                    // no action and leaves bg_index as it was.
                    String bgVule = getBgVaule();
                    if ("defaultLight".equals(bgVule)) {
                        Application.runAction("day");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 0).commit();
                    } else if ("defaultByFresh".equals(bgVule)) {
                        Application.runAction("by_fresh");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 2).commit();
                    } else if ("defaultEye".equals(bgVule)) {
                        Application.runAction("eye");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 1).commit();
                    } else if ("defaultYellow".equals(bgVule)) {
                        Application.runAction("yellowish");
                        MainApplication.getSharePrefer().edit().putInt("bg_index", 4).commit();
                    }
                    // Day brightness follows the same rule, using is_sys_brightness and
                    // dayBrightness.
                    if (MainApplication.getSharePrefer().getBoolean("is_sys_brightness", true)) {
                        DensityUtil.setSystemBrightness(mActivity);
                    } else {
                        int brightnessLevel = DensityUtil.getBrightnessOptions().dayBrightness.getValue();
                        Logger.info(TAG, "brightnessLevel：" + brightnessLevel);
                        if (brightnessLevel == 0) {
                            DensityUtil.setSystemBrightness(mActivity);
                            return;
                        }
                        DensityUtil.setBrightness(mActivity, brightnessLevel);
                    }
                }
                // The icon slides out, and 500 ms later its image is reset from the current
                // profile and it slides back in.
                FadeOutDayNightEffect();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupDayNightDisplay();
                        FadeInDayNightEffect();
                    }
                }, 500);
            }
        });
    }

    /**
     * Light profiles show the night-mode icon and defaultDark shows the day-mode icon; any other
     * profile name leaves the icon as it is.
     */
    private void setupDayNightDisplay() {
        if (mFbReaderApp == null || mActivity == null) return;
        String colorProfileName = mFbReaderApp.ViewOptions.ColorProfileName.getValue();
        if (colorProfileName.equals("defaultLight") || colorProfileName.equals("defaultByFresh") || colorProfileName.equals("defaultEye") || colorProfileName.equals("defaultYellow")) {
            mToggleDayNight.setImageResource(R.drawable.menu_night_mode_btn_selector);
        } else if (colorProfileName.equals("defaultDark")) {
            mToggleDayNight.setImageResource(R.drawable.menu_day_mode_btn_selector);
        }

    }

    /**
     * Stores the profile to come back to when leaving night mode; does nothing without an
     * activity.
     */
    private void setBgVaule(String bg) {
        if (mActivity == null) return;
        MainApplication.getSharePrefer().edit().putString("bgvaule", bg).commit();
    }

    /**
     * Defaults to defaultLight when nothing was stored, and returns null when there is no
     * activity, which matches no branch in the toggle handler.
     */
    private String getBgVaule() {
        if (mActivity == null) return null;
        String bgvalue = MainApplication.getSharePrefer().getString("bgvaule", "defaultLight");
        return bgvalue;
    }

    /**
     * Looks the views up again in mLayout; they are the same views that initView stored.
     */
    private void setupNavigation() {
        if (mActivity == null) return;
        SeekBar slider = (SeekBar) mLayout.findViewById(R.id.st_slider);
        TextView progressTitle = (TextView) mLayout.findViewById(R.id.progress_title);
        TextView chapterName = (TextView) mLayout.findViewById(R.id.progress_chapterName);
        // Local books map pages onto the slider: with Total 200 and Current 1 the slider gets max
        // 199 and progress 0, and the title reads 0.50%. The views are touched only when either
        // value differs.
        if (mActivity.isLocalBook) {
            Logger.debug(TAG, "setupNavigation isLocalBook");
            final ZLTextView.PagePosition pagePosition = getReader().getTextView().pagePosition();
            if (slider.getMax() != pagePosition.Total - 1 || slider.getProgress() != pagePosition.Current - 1) {
                slider.setMax(pagePosition.Total - 1);
                slider.setProgress(pagePosition.Current - 1);
                progressTitle.setText(makeProgressText(pagePosition.Current - 1, pagePosition.Total - 1));
            }
        } else {
            Logger.debug(TAG, "setupNavigation is not LocalBook");
            if (mActivity != null && mActivity.reader2345Book != null) {
                ArrayList<ChapterInfo> chapterList = mActivity.reader2345Book.getChapters();
                if (chapterList != null) {
                    // Online books map chapters onto the slider: max is the chapter count minus 1,
                    // so an empty list gives a max of -1.
                    slider.setMax(chapterList.size() - 1);


                    // currentChapter is refreshed only when the model has info, otherwise the last
                    // value is reused; it must index the list before the slider, title and name
                    // are set.
                    if (mFbReaderApp != null && !mFbReaderApp.modelInfoIsEmpty(FBReaderApp.MODEL_INDEX.Model)) {
                        currentChapter = mFbReaderApp.Model.getBookReader2FB().getChapterIndex();
                    }
                    if (currentChapter >= 0 && currentChapter < chapterList.size()) {
                        slider.setProgress(currentChapter);
                        progressTitle.setText(makeProgressText(currentChapter, slider.getMax()));
                        chapterName.setText(chapterList.get(currentChapter).getTitle());
                    }
                }
            }
        }
    }

    /**
     * Percentage of page out of num, both 0-based: page 4 of num 9 gives (5 / 10) * 100 = 50.00%.
     * num 0, a single page or chapter, gives 0.00%.
     */
    private String makeProgressText(final int page, final int num) {
        if (num != 0) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            float value = (((float) (page + 1)) / (float) (num + 1)) * 100;
            return decimalFormat.format(value) + "%";
        }
        return "0.00%";
    }

    /**
     * Slides the toggle up into place over 500 ms from 100 times displayDPI / 160 pixels below;
     * the integer division makes 480 dpi a 300 pixel start and any DPI under 160 no movement at
     * all.
     */
    private void FadeInDayNightEffect() {
        mToggleDayNight.clearAnimation();
        int dpi = ZLibrary.Instance().getDisplayDPI() / 160;
        int fromYDelta = 100 * dpi;
        int toYDelta = 0;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta,
                toYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(false);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        mToggleDayNight.setAnimation(translateAnimation);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Mirror of FadeInDayNightEffect: slides the toggle down by the same distance with an
     * anticipate curve.
     */
    private void FadeOutDayNightEffect() {
        mToggleDayNight.clearAnimation();
        int dpi = ZLibrary.Instance().getDisplayDPI() / 160;
        int fromYDelta = 0;
        int toYDelta = 100 * dpi;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta,
                toYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(false);
        translateAnimation.setInterpolator(new AnticipateInterpolator());
        mToggleDayNight.setAnimation(translateAnimation);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Shrinks the toggle to nothing while spinning it once around its centre over 300 ms, then
     * sets it GONE; show makes it visible again.
     */
    private void hideToggleDayNightEffect() {
        mToggleDayNight.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet set = new AnimationSet(mActivity, null);
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);
        set.setDuration(300);
        set.setFillAfter(true);
        mToggleDayNight.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mToggleDayNight.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Relies on row 0 being the bookmark entry, which getMenuData always builds first;
     * notifyDataSetChanged redraws the list with the new title.
     */
    private void setMenuListBookmarkName(List<Map<String, Object>> list) {
        if (mFbReaderApp != null && mFbReaderApp.isSameBookmark()) {
            list.get(0).put("title", "取消书签");
        } else {
            list.get(0).put("title", "添加书签");
        }
        mSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * Local books get two rows, bookmark and share; other books get four, adding book details and
     * comments. Titles and icons are paired by index, and row 0 reads as the remove-bookmark title
     * when a bookmark already matches the position.
     */
    private List<Map<String, Object>> getMenuData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        String title[] = new String[]{"添加书签", "书籍详情", "查看评论", "分享本书"};
        String title1[] = new String[]{"添加书签", "分享本书"};
        Object resIds[] = new Object[]{R.drawable.icon_book_mark, R.drawable.icon_menu_book_detail, R.drawable.icon_menu_comment, R.drawable.icon_menu_share};
        Object resIds1[] = new Object[]{R.drawable.icon_book_mark, R.drawable.icon_menu_share};

        if (mFbReaderApp != null && mFbReaderApp.isSameBookmark()) {
            title1[0] = "取消书签";
            title[0] = "取消书签";
        }
        if (mActivity != null && mActivity.isLocalBook) {
            for (int i = 0, length = resIds1.length; i < length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", title1[i]);
                map.put("img", resIds1[i]);
                data.add(map);
            }
        } else {
            for (int i = 0, length = resIds.length; i < length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", title[i]);
                map.put("img", resIds[i]);
                data.add(map);
            }
        }
        return data;
    }

    private final String TAG = "MenuPopup";
    /**
     * Message code that mHandler handles by hiding the chapter progress popup.
     */
    public final static int HIDE_PROGRESS = 2015020513;

}
