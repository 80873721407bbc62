/*
 * Base for reader screens. Resume and pause do the same analytics reporting and transition-timer
 * pairing as the other base activities. On API 23 and above, if this package lacks permission to
 * modify system settings, the activity opens the system screen for granting it and closes itself.
 * The system bars follow the reader's FullScreenOption on each resume, and again when the window
 * regains focus while no reader popup is showing.
 */
package com.alretec.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.SystemUiUtils;
import com.alretec.reader.util.Logger;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.Config;

/**
 * 阅读器基类
 */
public class BaseReadActivity extends FragmentActivity {

    private static final String TAG = "BaseReadActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        //申请系统设置权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Settings.System.canWrite exists only from API 23, hence the version check; on older
            // versions no check is made. After finish() the user has to reopen the reader once the
            // permission is granted.
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI makes the settings screen open on this app's own entry rather
                // than a general list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(MainApplication.isOpenStatic){
            Statistics.onResume(this);
        }
        MobclickAgent.onResume(this);

        //更新系统界面
        controlSystemUI();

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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change is logged, including the ones that do not refresh the system UI.
        Logger.info(TAG, "onWindowFocusChanged***" + hasFocus);
        ZLApplication app = FBReaderApp.Instance();
        if (app!=null&&hasFocus&&!app.isPopupShowing()) {
            controlSystemUI();
        }
    }

    private void controlSystemUI() {
        // 根据阅读设置切换系统界面
        Config.Instance().runOnConnect(new Runnable() {
            public void run() {

                // Reads the full-screen flag from the ZLAndroidLibrary singleton: true hides the
                // system bars, false shows them again.
                if (((org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary) org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary.Instance()).FullScreenOption.getValue()) {
                    SystemUiUtils.hideSystemUI(getWindow());

                } else {

                    SystemUiUtils.showSystemUI(getWindow());

                }

            }
        });
    }

}
