/*
 * Back-button base activity: it requests a title-less window, sets up the status bar, and can wire
 * a layout-supplied TitleBarView whose left button closes the screen. Each resume and pause
 * reports to Umeng's MobclickAgent, reports to Statistics only when MainApplication.isOpenStatic
 * is set, and toggles MainApplication's activity-transition timer: stopped on resume, started on
 * pause. The system bars are shown or hidden from the reader's FullScreenOption on every resume,
 * and whenever the window regains focus with no reader popup open.
 */
package com.alretec.reader.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.SystemUiUtils;
import com.alretec.reader.views.TitleBarView;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.Config;

public class BaseBackActivity extends FragmentActivity {

    protected TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs first;
        // setContentView is left to the subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBar(this);
    }

    /**
     * Call after setContentView, because the title bar is looked up by R.id.titleBar; a layout
     * without it leaves titleBar null and skips all the wiring.
     */
    protected void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setBtnListener(new DialogButtonListener() {
                @Override
                public void btnRightListener(View v) {
                }

                @Override
                public void btnLeftListener(View v) {
                    finish();
                }
            });
            // The title bar's status-bar strip is sized to the device's status bar height before
            // it is handed to StatusBarUtil.
            DensityUtil.setViewHeight(titleBar.getStatusBarView(),DensityUtil.getStatusBarHeight(this));
            StatusBarUtil.setStatusBarView(titleBar.getStatusBarView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(MainApplication.isOpenStatic){
            Statistics.onResume(this);
        }
        MobclickAgent.onResume(this);
        updateSystemUI();
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(MainApplication.isOpenStatic){
            Statistics.onPause(this);
        }
        MobclickAgent.onPause(this);
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ZLApplication app = FBReaderApp.Instance();
        // FBReaderApp.Instance() can return null, so it is checked first; losing focus or having a
        // reader popup open leaves the system UI as it is.
        if (app!=null&&hasFocus&&!app.isPopupShowing()) {
            updateSystemUI();
        }
    }

    private void updateSystemUI() {
        // 根据阅读设置切换系统界面
        Config.Instance().runOnConnect(new Runnable() {
            public void run() {
                if (((org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary) org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary.Instance()).FullScreenOption.getValue()) {
                    SystemUiUtils.hideSystemUI(getWindow());

                } else {
                    SystemUiUtils.showSystemUI(getWindow());

                }
            }
        });
    }
}
