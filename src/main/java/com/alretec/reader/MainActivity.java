/*
 * Hosts the main screen: a sliding menu behind a center fragment of tabs, both taken from shared
 * single instances and put in place in onCreate. A MainHandler built there refreshes the shelf and
 * carries messages for the broadcast receiver, the menu key and the exit path. Broadcasts on the
 * RECEIVER action and sticky LoginEvents from EventBus are received between onCreate and
 * onDestroy, which register and unregister both. onResume and onPause pair the analytics calls,
 * the activity transition timer and the resuming and pausing of the current tab.
 */
package com.alretec.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.fragment.shelf.CenterSlidingMenuFragment;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.shelf.MainHandler;
import com.alretec.reader.slidingmenu.SlidingMenu;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.VersionUpdateChecker;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：左侧滑菜单 + 底部四个标签页
 */
public class MainActivity extends SlidingMenuState {

    /**
     * Action the receiver listens on; registerReceiver also names a permission the sender must
     * hold, so a broadcast sent without it never reaches onReceive.
     */
    public static final String RECEIVER = "com.alretec.reader.MainActivity.RECEIVER";

    private MainHandler mainHandler;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps the int extra "what" to a tab: 1011 posts the store tab and 1012 the shelf tab
            // to the handler. A missing extra reads as 0 and, like any other value, is ignored.
            switch (intent.getIntExtra("what", 0)) {
                case 1011:
                    mainHandler.sendArgs(MainHandler.MSG_SEND_CENTER_BROADCAST, CenterSlidingMenuFragment.TAB_STORE, 0, null);
                    break;
                case 1012:
                    mainHandler.sendArgs(MainHandler.MSG_SEND_CENTER_BROADCAST, CenterSlidingMenuFragment.TAB_SHELF, 0, null);
                    break;
                default:
                    break;
            }
        }
    };

    /** Posted (sticky) when the user center rejects the stored session. */
    public static class LoginEvent {
        private final int code;

        public LoginEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is set, as Android requires;
        // requesting it after setContentView would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.initStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.main_menu_frame);
        // The menu and the tabs are the app-wide singletons that other screens update.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_menu_frame, LeftSlidingMenuFragment.getInstance())
                .replace(R.id.main_content_frame, CenterSlidingMenuFragment.getInstance())
                .commitAllowingStateLoss();
        // Built after the fragments are committed and before the receiver is registered, so
        // onReceive never finds it null.
        mainHandler = new MainHandler(this);
        // The user's data, the books put on the shelf before login and the batch folder's zips.
        mainHandler.refreshShelf();
        registerReceiver(receiver, new IntentFilter(RECEIVER), "com.wtzw.reader.permission.RECEIVE", null);
        EventBus.getDefault().register(this);
        // Sets "haveUpdate" (the settings dot in the menu) and opens the update prompt.
        VersionUpdateChecker.check(this, false);
    }

    public SlidingMenu getLeftRightSlidingMenu() {
        return getSlidingMenu();
    }

    public void addIgnoredView(View view) {
        getSlidingMenu().addIgnoredView(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginEvent(LoginEvent event) {
        // Removed first so the sticky event is not handed again to the next registration. Only
        // code 401 clears the stored user and opens login; other codes are dropped.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getCode() == 401) {
            CommonMethod.clearUserInfo();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mainHandler.sendEmpty(MainHandler.MSG_TOGGLE_MENU);
            return true;
        }
        // Back closes an open menu first, then whatever the shelf grid has open, and only when
        // neither took the press does it ask the handler to exit. Repeats of a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getSlidingMenu().isMenuShowing()) {
                showContent();
                return true;
            }
            BookShelfGridFragment shelf = BookShelfGridFragment.getInstance();
            // Each of these returns false when it closed something itself.
            if (shelf.isAdded() && (!shelf.handleBackPressed() || !shelf.dismissBottomPop() || !shelf.dismissAddBooksPop())) {
                return true;
            }
            mainHandler.handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainApplication.isOpenStatic) {
            Statistics.onResume(this);
        }
        MobclickAgent.onResume(this);
        // Paired with the timer call in onPause.
        MainApplication.stopActivityTransitionTimer();
        CenterSlidingMenuFragment.getInstance().resumeCurrentTab();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CenterSlidingMenuFragment.getInstance().pauseCurrentTab();
        if (MainApplication.isOpenStatic) {
            Statistics.onPause(this);
        }
        MobclickAgent.onPause(this);
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone here; a receiver left registered would
        // leak with the destroyed activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
