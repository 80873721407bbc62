package com.alretec.reader.activity.user;

import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.util.CommonMethod;

/**
 * A screen for signed-in users: a signed-out or device-account user is sent to the sign-in
 * screen, which opens this screen again once signed in.
 */
public abstract class CheckLoginActivity extends BaseActivity {

    @Override
    protected void onInitData() {
        // An auto-registered (value 1) account counts as not signed in. The class name lets the
        // sign-in screen reopen this screen; finishing keeps this screen out of the back stack.
        if (!CommonMethod.isLogin() || CommonMethod.getAutoRegisterValue() == 1) {
            CommonMethod.openLoginWithTarget(this, getClass().getName(), "", false);
            finish();
        }
    }
}
