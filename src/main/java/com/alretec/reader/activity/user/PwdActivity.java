/*
 * Account security screen that either changes a password by sending two entered values with the
 * current session, or sets a new password. The stored "is_pwd_set" preference decides which of the
 * two layouts is visible and which title is used. Text watchers enable each action button only
 * while both of its fields are non-empty, and each click handler checks lengths again before it
 * builds a request through UserManager. Both requests show a loading overlay, save the returned
 * session id and close the screen on success. Errors appear either as a timed tip that tipHandler
 * clears, or as a toast.
 */
package com.alretec.reader.activity.user;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.ToastUtil;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;


import org.geometerplus.android.util.UIUtil;

/**
 * Description:账户安全——密码设置、重置
 */
public class PwdActivity extends BaseActivity {
    /**
     * accountEdit and passwordEdit feed the change request in the reset layout; newPasswordEdit
     * and confirmPasswordEdit feed setPassword in the set layout.
     */
    private EditText accountEdit, passwordEdit, newPasswordEdit,confirmPasswordEdit;
    private Button clearButton, toggleButton, loginButton, setPasswordButton;
    /**
     * Starts false to match the hidden input type set in onInitView, and flips on each toggle
     * click.
     */
    private boolean passwordVisible = false;
    private TextView tipText, hintText;

    private LinearLayout setPasswordLayout, resetPasswordLayout;

    /**
     * Tips from local checks stay for 2 s; server error tips use the 3 s delay below.
     */
    private static final int DELAY_SHORT_MS = 2000;
    private static final int DELAY_LONG_MS = 3000;
    private final int tipWhat = 1;
    /**
     * Overrides dispatchMessage, not handleMessage, but calls super first; a tipWhat message
     * blanks the tip text.
     */
    private Handler tipHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case tipWhat:
                    if (tipText != null) {
                        tipText.setText("");
                    }
                    break;
            }
        }
    };
    /**
     * Holds the "is_pwd_set" flag that picks the layout and title and is written after a
     * successful set.
     */
    private SharedPreferences prefs;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pwd_set);
        prefs = MainApplication.getSharePrefer();
    }

    @Override
    protected void onInitView() {
        accountEdit = (EditText) findViewById(R.id.edit_pwd_account);
        // This watcher uses clearButton and passwordEdit, which are looked up further down in this
        // method; it works because it only runs on edits made after onInitView has finished.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = s.toString();
                if (!TextUtils.isEmpty(account))
                {
                    if (clearButton.getVisibility() == View.GONE)
                    {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    clearButton.setVisibility(View.GONE);
                }
                // Both watchers repeat the same both-non-empty check, so the login button is right
                // whichever field the user changes last.
                String password = passwordEdit.getText().toString();
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
                {
                    setButtonEnabled(true, loginButton);
                }
                else
                {
                    setButtonEnabled(false, loginButton);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit = (EditText) findViewById(R.id.edit_pwd_password);
        passwordEdit.setTypeface(Typeface.MONOSPACE);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sets the monospace face again on every edit, including edits made after the
                // toggle has changed the input type.
                passwordEdit.setTypeface(Typeface.MONOSPACE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                String account = accountEdit.getText().toString();
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account))
                {
                    setButtonEnabled(true, loginButton);
                }
                else
                {
                    setButtonEnabled(false, loginButton);
                }
            }
        });

        clearButton = (Button) findViewById(R.id.btn_pwd_account_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.GONE);
                // Clearing the text fires the account watcher, which also hides the clear button
                // and disables the login button.
                accountEdit.setText("");
            }
        });
        toggleButton = (Button) findViewById(R.id.btn_pwd_password_toggle);
        setToggleBackground(passwordVisible);
        // The starting hidden input type; the toggle restores the same value when it hides the
        // text again.
        passwordEdit.setInputType(0x00000081);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passwordVisible)
                {
                    // Switches the field to visible-password text while passwordVisible is still
                    // false; the flag is flipped after the branch.
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setToggleBackground(true);
                }
                else
                {
                    passwordEdit.setInputType(0x00000081);
                    setToggleBackground(false);
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordEdit.setSelection(passwordEdit.getText().length());
                passwordVisible = !passwordVisible;
            }
        });
        tipText = (TextView) findViewById(R.id.tv_pwd_tip);
        loginButton = (Button) findViewById(R.id.btn_pwd_valid);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString();
                // The first field goes through the same rules as the second: non-empty and 6 to 16
                // characters after trimming. The first failure shows a 2 s tip and stops the
                // click.
                if (!isPasswordValid(account))
                {
                    return;
                }

                String oldpassword = passwordEdit.getText().toString();
                if (!isPasswordValid(oldpassword))
                {
                    return;
                }

                // An empty session id means no logged-in user, so no request is built.
                String sessionId = UserManager.getInstance().getSessionId();
                if (TextUtils.isEmpty(sessionId))
                {
                    showTip(getResources().getString(R.string.tip_psw_change_need_login), DELAY_SHORT_MS);
                    return;
                }

                // When changePassword returns null, nothing is sent and nothing is shown to the
                // user.
                Request request = UserManager.getInstance().changePassword("YOUR_APP_ID", sessionId, account,
                        oldpassword);
                if (request != null)
                {
                    request.execute(new UserPhotoCallback(false) {
                        @Override
                        public void onBefore(okhttp3.Request httpRequest) {
                            super.onBefore(httpRequest);
                            // The overlay added here is removed in onAfter.
                            UIUtil.addLoadingView(PwdActivity.this, "数据加载中，请稍等...");
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            UIUtil.removeLoadingView();
                        }

                        @Override
                        public void onResponse(UserCenterResult result) {
                            super.onResponse(result);
                            // The response carries a fresh session id, which is stored before the
                            // success toast and finish.
                            UserManager.getInstance().saveSessionId(result.sessionId);
                            ToastUtil.showLong(getResources().getString(R.string.tip_psw_change_successfully));
                            PwdActivity.this.finish();
                        }

                        @Override
                        public void onError(okhttp3.Request httpRequest, UserCenterResult result) {
                            super.onError(httpRequest, result);
                            // A server error with no result or no message leaves the tip
                            // unchanged.
                            if (result != null && result.message != null)
                            {
                                showTip(result.message, DELAY_LONG_MS);
                            }
                        }
                    });
                }
            }
        });

        newPasswordEdit = (EditText) findViewById(R.id.edit_xin_pwd_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_xin_pwd_password_sure);
        // setPasswordButton is assigned below; the watcher only uses it on later edits.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Despite the local name, this holds the confirm field, so the button needs both
                // new-password fields filled.
                String account = confirmPasswordEdit.getText().toString();
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account))
                {
                    setButtonEnabled(true, setPasswordButton);
                }
                else
                {
                    setButtonEnabled(false, setPasswordButton);
                }
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmPassword = s.toString();
                String password = newPasswordEdit.getText().toString();
                if (!TextUtils.isEmpty(confirmPassword) && !TextUtils.isEmpty(password))
                {
                    setButtonEnabled(true, setPasswordButton);
                }
                else
                {
                    setButtonEnabled(false, setPasswordButton);
                }
            }
        });
        hintText = (TextView) findViewById(R.id.password_hint);
        setPasswordButton = (Button) findViewById(R.id.btn_set_password);
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(newPassword))
                {
                    ToastUtil.show("请设置密码");
                    return;
                }
                // Trimmed length decides: 5 characters is too short, 6 to 16 pass, 17 is too long.
                // The untrimmed text is what gets compared and sent.
                if (newPassword.trim().length() <= 5)
                {
                    ToastUtil.show(getResources().getString(R.string.tip_psw_too_short));
                    return;
                }else if (newPassword.trim().length() > 16)
                {
                    ToastUtil.show(getResources().getString(R.string.tip_psw_too_long));
                    return;
                }
                String confrimPassword = confirmPasswordEdit.getText().toString();
                // An exact, untrimmed comparison, so a trailing space in only one field counts as
                // a mismatch.
                if(!confrimPassword.equals(newPassword)){
                    ToastUtil.show("两次输入密码不一致");
                    return;
                }
                Request request = UserManager.getInstance().setPassword(newPassword);
                if (request != null)
                {
                    request.execute(new UserPhotoCallback(false) {
                        @Override
                        public void onBefore(okhttp3.Request httpRequest) {
                            super.onBefore(httpRequest);
                            UIUtil.addLoadingView(PwdActivity.this, "数据加载中，请稍等...");
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            UIUtil.removeLoadingView();
                        }

                        @Override
                        public void onResponse(UserCenterResult result) {
                            super.onResponse(result);
                            UserManager.getInstance().saveSessionId(result.sessionId);
                            ToastUtil.showLong(result.message);
                            // After a successful set, the flag is written false, so the next visit
                            // shows the reset layout and its title.
                            prefs.edit().putBoolean("is_pwd_set", false).apply();
                            PwdActivity.this.finish();
                        }

                        @Override
                        public void onError(okhttp3.Request httpRequest, UserCenterResult result) {
                            super.onError(httpRequest, result);
                            if (result != null && result.message != null)
                            {
                                ToastUtil.show(result.message);
                            }
                        }
                    });
                }
            }
        });

        setPasswordLayout = (LinearLayout) findViewById(R.id.ll_set_password);
        resetPasswordLayout = (LinearLayout) findViewById(R.id.ll_reset_password);
        // A missing key reads as false and shows the reset layout; true shows the set layout.
        // onInitData picks the title with the same test.
        if(!prefs.getBoolean("is_pwd_set", false)){
            resetPasswordLayout.setVisibility(View.VISIBLE);
            setPasswordLayout.setVisibility(View.GONE);
        }else{
            setPasswordLayout.setVisibility(View.VISIBLE);
            resetPasswordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled buttons get black text and disabled ones blue; this is the only place either
     * button's enabled state changes after creation.
     */
    private void setButtonEnabled(boolean valid,Button actionButton){
        if(valid){
            actionButton.setEnabled(true);
            actionButton.setTextColor(getResources().getColor(R.color.text_color_black));
        }else{
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(R.color.text_color_blue));
        }
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }

    private void setToggleBackground(boolean visible) {
        if (visible)
        {
            toggleButton.setBackgroundResource(R.drawable.shape_pwd_toggle_visible);
        }
        else
        {
            toggleButton.setBackgroundResource(R.drawable.shape_pwd_toggle_invisible);
        }
    }

    /**
     * Removing the pending clear first gives a new tip its full delay. For example, a 3 s server
     * tip shown 1 s after a 2 s tip stays for the whole 3 s.
     */
    private void showTip(String tip, long delay) {
        tipText.setText(tip);
        tipHandler.removeMessages(tipWhat);
        tipHandler.sendEmptyMessageDelayed(tipWhat, delay);
    }

    /**
     * 密码检测
     */
    private boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password))
        {
            showTip(getResources().getString(R.string.tip_psw_empty), DELAY_SHORT_MS);
            return false;
        }
        // Example: "  abcde  " trims to 5 characters and is rejected as too short, even though it
        // is 9 characters long untrimmed.
        if (password.trim().length() <= 5)
        {
            showTip(getResources().getString(R.string.tip_psw_too_short), DELAY_SHORT_MS);
            return false;
        }else if (password.trim().length() > 16)
        {
            showTip(getResources().getString(R.string.tip_psw_too_long), DELAY_SHORT_MS);
            return false;
        }
        return true;
    }

    @Override
    protected void onInitData() {
        // initTitleBar runs first so that mTitleBarView can be used below.
        super.initTitleBar();
        if(!prefs.getBoolean("is_pwd_set", false)){
            mTitleBarView.setCenterTitle(getResources().getString(R.string.title_account_pwd_reset));
        }else{
            mTitleBarView.setCenterTitle(getResources().getString(R.string.title_account_pwd_set));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the backgrounds of the direct children of layout_set_pwd and of the layout itself
        // after teardown, then asks the runtime to collect garbage.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_set_pwd);
        for (int i = 0, limit = linearLayout.getChildCount(); i < limit; i++)
        {
            linearLayout.getChildAt(i).setBackgroundResource(0);
        }
        linearLayout.setBackgroundResource(0);
        System.gc();
    }
}
