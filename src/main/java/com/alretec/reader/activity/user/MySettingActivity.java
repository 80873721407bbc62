/*
 * Shows the settings list and turns each row tap into an action, with taps dropped while
 * CommonMethod.checkThrottle(500L) reports true. Three rows open their screens directly, the
 * binding row depends on the sign-in state, and the last runs the update check. onInitData is
 * empty because the page loads nothing.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.view.View;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.activity.ClearDataActivity;
import com.alretec.reader.activity.read.EyeProtectSetting;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.VersionUpdateChecker;

/**
 * The settings list: auto-buy books, eye protection, clearing data, account binding (signed-in
 * users; others sign in first) and the update check.
 */
public class MySettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_my_setting);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.my_setting_title));
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.setting_auto_buy).setOnClickListener(this);
        findViewById(R.id.setting_eye_protect).setOnClickListener(this);
        findViewById(R.id.setting_clear_data).setOnClickListener(this);
        findViewById(R.id.setting_account_binding).setOnClickListener(this);
        findViewById(R.id.setting_check_update).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
    }

    @Override
    public void onClick(View v) {
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.setting_auto_buy) {
            startActivity(new Intent(this, MySettingAutoBuyBook.class));
        } else if (id == R.id.setting_eye_protect) {
            startActivity(new Intent(this, EyeProtectSetting.class));
        } else if (id == R.id.setting_clear_data) {
            startActivity(new Intent(this, ClearDataActivity.class));
        } else if (id == R.id.setting_account_binding) {
            // The binding page opens directly only for a signed-in user whose auto-register value
            // is not 1. Anyone else gets the login screen, with AccountBindingActivity's class
            // name passed as its target.
            if (CommonMethod.isLogin() && CommonMethod.getAutoRegisterValue() != 1) {
                startActivity(new Intent(this, AccountBindingActivity.class));
            } else {
                CommonMethod.openLoginWithTarget(this, AccountBindingActivity.class.getName(), "", false);
            }
        } else if (id == R.id.setting_check_update) {
            VersionUpdateChecker.check(this, true);
        }
    }
}
