/*
 * Runs the first step of password recovery on the phone-input layout, switched to take an e-mail
 * address. An image captcha is loaded at start, and the session id it returns links the captcha,
 * the user-name check and the code request. Next checks the address and captcha locally, asks the
 * user center to check the user name, then asks it to send a code by e-mail. Only after that
 * succeeds are the address and session handed to PwdGetByEmail and this screen closed. Any other
 * click reloads the captcha.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.adapter.user.LoginResponseCallback;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.zendevan.library.UserCenter;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;
import com.zendevan.library.util.EmailValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password recovery, first step: the account's e-mail and the image captcha; the user center
 * then mails a code and PwdGetByEmail takes over (extras email and Cookie, the session).
 */
public class PwdGetByLocalActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private TextView errorView;
    /**
     * Set only by a successful captcha load, so it stays null until the first image arrives. Each
     * reload replaces it with the session of the new image.
     */
    private String sessionId;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_tel_input);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.pwd_get_title));
    }

    @Override
    protected void onInitView() {
        accountEdit = (EditText) findViewById(R.id.edit_tel);
        // The layout was made for a phone number, so its hint and keyboard are switched to an
        // e-mail address here.
        accountEdit.setHint(R.string.pwd_get_email_hint);
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        captchaEdit = (EditText) findViewById(R.id.edit_verify);
        captchaImage = (ImageView) findViewById(R.id.verify_code);
        errorView = (TextView) findViewById(R.id.txt_error);
        // The licence line and the clear button of the shared layout are hidden on this screen.
        findViewById(R.id.tv_licence).setVisibility(View.GONE);
        findViewById(R.id.clear_input_text).setVisibility(View.GONE);
        Button nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.reload_verify_code).setOnClickListener(this);
        captchaImage.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // The first captcha is fetched at start so the session exists before Next is pressed.
        loadCaptcha();
    }

    private void loadCaptcha() {
        // Only success is handled: the image is drawn into captchaImage and the session saved.
        // After a failed load sessionId keeps its previous value.
        UserManager.getInstance().loadCaptcha("", captchaImage, R.drawable.grid_item_bg).execute(new UserPhotoCallback() {
            @Override
            public void onSuccess(String session) {
                sessionId = session;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any view other than Next, that is the reload link or the captcha image, fetches a new
        // captcha.
        if (v.getId() != R.id.btn_next) {
            loadCaptcha();
            return;
        }
        // The throttle is checked only after that branch, so captcha reloads are never throttled.
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        final String email = accountEdit.getText().toString().trim();
        String captcha = captchaEdit.getText().toString().trim();
        // The address is checked first, then the captcha, and only the first problem is shown.
        // When both pass, the error line is cleared.
        if (!EmailValidator.isValid(email)) {
            errorView.setText(getString(R.string.pwd_get_email_illegal));
        } else if (TextUtils.isEmpty(captcha)) {
            errorView.setText(getString(R.string.verify_code_cannot_null));
        } else {
            errorView.setText("");
            Request request = UserCenter.getInstance().buildUserNameCheck("YOUR_APP_ID", sessionId, email, captcha);
            // If no request can be built, nothing is sent and no error appears.
            if (request != null) {
                request.execute(new LoginResponseCallback(this, R.string.tips_loading) {
                    @Override
                    public void onSuccess(UserCenterResult result) {
                        sendCode(emailOf(result.data, email));
                    }

                    @Override
                    public void onFailure(okhttp3.Request call, UserCenterResult result) {
                        errorView.setText(result.message);
                        // After a rejected check a fresh captcha is fetched, so the next attempt
                        // uses a new image and session.
                        loadCaptcha();
                    }
                });
            }
        }
    }

    /** The address the user center names in its answer (data {"email": ...}), else the one typed. */
    private static String emailOf(String data, String typed) {
        try {
            return data == null ? typed : new JSONObject(data).optString("email", typed);
        } catch (JSONException e) {
            return typed;
        }
    }

    private void sendCode(final String email) {
        // The code request reuses the captcha session and asks for delivery by "email".
        Request request = UserCenter.getInstance().buildSendCode("YOUR_APP_ID", sessionId, "email");
        if (request != null) {
            request.execute(new LoginResponseCallback(this, R.string.tips_loading) {
                @Override
                public void onSuccess(UserCenterResult result) {
                    // The next step gets the address and the session as extras. finish() removes
                    // this screen, so Back does not return to it.
                    Intent intent = new Intent(PwdGetByLocalActivity.this, PwdGetByEmail.class);
                    intent.putExtra("email", email);
                    intent.putExtra("Cookie", sessionId);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(okhttp3.Request call, UserCenterResult result) {
                    // Unlike the check step, a failure here keeps the current captcha.
                    errorView.setText(result.message);
                }
            });
        }
    }
}
