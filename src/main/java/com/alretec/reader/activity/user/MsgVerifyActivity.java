/*
 * Reads the flow type and target phone from shared preferences and the session and origin-check
 * flag from the intent, then lets the user resend or submit a message code. resend and verify pick
 * their request by the same four-way branch on flowType and checkOrigin, so a new flow needs a
 * case in both. A resend in flow 0 replaces sessionId, which the bind request then uses. The
 * origin-check step saves the code and opens the number input screen; the other flows record the
 * phone and close.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.adapter.user.LoginResponseCallback;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.zendevan.library.UserCenter;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;
import com.zendevan.library.net.request.RequestCall;
import com.zendevan.library.util.CountdownTimer;
import com.zendevan.library.util.VerifyCodeValidator;

/**
 * Checks the message code sent to a phone (preference save_target_phone_num) and finishes the
 * phone flow of preference save_account_flow_type: 0 binds the phone in the session of extra
 * sessionId, 1 binds it to the account (then opens save_forward_url, if any), 2 with extra
 * is_check_origin_verify confirms the bound phone and asks for the new one, 2 without it moves
 * the account to the new phone.
 */
public class MsgVerifyActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private UserManager userManager;
    private int flowType;
    /**
     * Only matters when flowType is 2, where it splits confirming the old phone from moving to the
     * new one.
     */
    private boolean checkOrigin;
    private String phone;
    /**
     * Starts from the intent and may be replaced by a resend in flow 0.
     */
    private String sessionId;
    private EditText codeEdit;
    private TextView resendView;
    private TextView errorView;
    private CountdownTimer countdownTimer;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_msg_verify);
        prefs = MainApplication.getSharePrefer();
        flowType = prefs.getInt("save_account_flow_type", 0);
        checkOrigin = getIntent().getBooleanExtra("is_check_origin_verify", false);
        phone = prefs.getString("save_target_phone_num", "");
        sessionId = getIntent().getStringExtra("sessionId");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.msg_verify_title));
    }

    @Override
    protected void onInitView() {
        TextView hintView = (TextView) findViewById(R.id.msg_verify_hint);
        codeEdit = (EditText) findViewById(R.id.msg_verify_code);
        resendView = (TextView) findViewById(R.id.msg_verify_resend);
        errorView = (TextView) findViewById(R.id.msg_verify_error);
        Button confirmButton = (Button) findViewById(R.id.msg_verify_confirm);
        // Eleven-digit numbers keep the first three and last four digits, e.g. 12345678901 shows
        // as 123****8901; other lengths are shown as stored.
        String masked = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        hintView.setText(String.format(getString(R.string.msg_verify_hint), masked));
        resendView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        userManager = UserManager.getInstance();
        countdownTimer = new CountdownTimer();
        countdownTimer.setListener(new CountdownTimer.OnCountdownListener() {
            @Override
            public void onCountdownStart(int num) {
                resendView.setEnabled(false);
            }

            @Override
            public void onCountdownTick(int num) {
                resendView.setText(String.format(getString(R.string.getcode_time_remind), num));
            }

            @Override
            public void onCountdownFinish() {
                resendView.setEnabled(true);
                resendView.setText(getString(R.string.login_get_code_again));
            }

            // Cancelling resets the resend link the same way a finished countdown does.
            @Override
            public void onCountdownCancel() {
                onCountdownFinish();
            }
        });
        // the code was sent by the screen before
        countdownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown together with the screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        // Clears the previous server or input error before any new attempt.
        errorView.setText("");
        if (v.getId() == R.id.msg_verify_resend) {
            resend();
        } else {
            // Any clicked view other than the resend link is the confirm button.
            String code = codeEdit.getText().toString().trim();
            if (!VerifyCodeValidator.isValid(code)) {
                errorView.setText(getString(R.string.please_input_authCode));
            } else {
                verify(code);
            }
        }
    }

    private void resend() {
        RequestCall request;
        if (flowType == 0) {
            // Flow 0 resends using the image-verification session and code saved earlier in
            // preferences.
            request = userManager.verifyPhoneCode(prefs.getString("save_img_verify_session", ""), phone,
                    prefs.getString("save_img_verify_code", ""));
        } else if (flowType == 2 && checkOrigin) {
            request = userManager.unbindPhone(userManager.getUid());
        } else if (flowType == 2) {
            // Sends back the code stored as save_msg_verify_code by verify's origin-check branch.
            request = userManager.verifyMsgCode(userManager.getSessionId(), phone, prefs.getString("save_msg_verify_code", ""));
        } else {
            request = userManager.sendPhoneCode(userManager.getSessionId(), phone);
        }
        // With no request, the countdown stays as it is and nothing is shown.
        if (request != null) {
            request.enqueue(new LoginResponseCallback(this, R.string.phone_sending_code) {
                @Override
                public void onSuccess(UserCenterResult result) {
                    // The new cookie becomes the session that verify passes to buildMobileBind.
                    if (flowType == 0 && !TextUtils.isEmpty(result.cookie)) {
                        sessionId = result.cookie;
                    }
                    // Restarts the countdown so the link stays disabled until it runs out.
                    countdownTimer.start();
                }

                @Override
                public void onFailure(okhttp3.Request call, UserCenterResult result) {
                    errorView.setText(result.message);
                }
            });
        }
    }

    private void verify(final String code) {
        String token = userManager.getAuthorization();
        RequestCall request;
        if (flowType == 0) {
            // Flow 0 binds inside the given session and sends the token as the AUTHORIZATION
            // header; a null build makes verify return without any message.
            Request bind = UserCenter.getInstance().buildMobileBind(sessionId, UserManager.MID, phone, code);
            request = bind == null ? null : bind.header("AUTHORIZATION", token);
        } else if (flowType == 2 && checkOrigin) {
            request = UserCenter.getInstance().buildAuthCheck(token, UserManager.MID, code);
        } else if (flowType == 2) {
            request = UserCenter.getInstance().buildMobileAuthChange(token, UserManager.MID, phone, code);
        } else {
            request = UserCenter.getInstance().buildMobileAuthBind(token, UserManager.MID, phone, code);
        }
        if (request == null) {
            return;
        }
        UserPhotoCallback callback = new LoginResponseCallback(this, R.string.tips_loading) {
            @Override
            public void onSuccess(UserCenterResult result) {
                if (flowType == 2 && checkOrigin) {
                    // the bound phone is confirmed: ask for the new number
                    prefs.edit().putString("save_msg_verify_code", code).commit();
                    startActivity(new Intent(MsgVerifyActivity.this, TelInputActivity.class));
                } else {
                    // Stores the number as the user's phone and refreshes user info; only flow 1
                    // also opens a saved forward URL.
                    prefs.edit().putString("usercenter_phone", phone).commit();
                    ToastUtil.show(getString(R.string.msg_verify_bound));
                    CommonMethod.refreshUserCenterInfo();
                    String forward = prefs.getString("save_forward_url", "");
                    if (flowType == 1 && !TextUtils.isEmpty(forward)) {
                        CommonMethod.openUrl(MsgVerifyActivity.this, forward);
                    }
                }
                // Closes in both branches, including after starting the number input screen.
                finish();
            }

            @Override
            public void onFailure(okhttp3.Request call, UserCenterResult result) {
                // Server errors appear inline in the error view, not as a toast.
                errorView.setText(result.message);
            }
        };
        request.enqueue(callback);
    }
}
