/*
 * Lets the user type a new password and submits it as a reset request, using the verification
 * code, cookie and origin passed in the launching Intent. The base-class hooks do the setup:
 * onSetContentView inflates the layout, onInitView wires the views, and onInitData reads the three
 * extras. A text watcher enables the submit button only while the password field has text. One
 * shared click handler routes taps on the clear area, the eye icon and the submit button.
 * submitReset validates the input and builds the request through UserCenter; on success it opens
 * the login screen, and on failure it toasts the server message.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.TitleBarView;
import com.zendevan.library.UserCenter;
import com.zendevan.library.bean.CommonResponse;
import com.zendevan.library.net.callback.ResultCallback;
import com.zendevan.library.net.request.RequestCall;

import okhttp3.Request;

public class PwdResetActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPasswordEdit;
    private FrameLayout mClearLayout;
    private ImageView mEyeImage;
    private Button mSubmitButton;
    /**
     * Tracks whether the password is shown as plain text. togglePasswordVisibility flips it
     * together with the input type and the eye icon, and it starts false, so the first eye tap
     * switches to visible.
     */
    private boolean visible = false;
    /**
     * These three fields are filled from the Intent extras "Cookie", "code" and "from" in
     * onInitData and passed unchanged to buildResetByCode. Each is null when its extra is absent.
     */
    private String cookie;
    private String code;
    private String from;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_input_password_login);
    }

    @Override
    protected void onInitView() {
        initViews();
    }

    @Override
    protected void onInitData() {
        from = getIntent().getStringExtra("from");
        code = getIntent().getStringExtra("code");
        cookie = getIntent().getStringExtra("Cookie");
    }

    /**
     * Makes the title bar's left button finish the screen and registers this activity as the click
     * listener for the clear area, the eye icon and the submit button. It also ties the submit
     * button's enabled state to whether the password field holds text.
     */
    private void initViews() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCenterTitle("重设密码");
        titleBarView.setBtnRightVisibility(View.GONE);
        titleBarView.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mPasswordEdit = (EditText) findViewById(R.id.edit_passwd);
        mClearLayout = (FrameLayout) findViewById(R.id.clear_text_layout);
        mClearLayout.setOnClickListener(this);
        mEyeImage = (ImageView) findViewById(R.id.passwd_eye);
        mEyeImage.setOnClickListener(this);
        mSubmitButton = (Button) findViewById(R.id.btn_action);
        mSubmitButton.setOnClickListener(this);

        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // TextUtils.isEmpty treats null and zero length alike, so emptying the field by
                // any route disables submit again.
                if (!TextUtils.isEmpty(editable)) {
                    setButtonEnabled(true, mSubmitButton);
                } else {
                    setButtonEnabled(false, mSubmitButton);
                }
            }
        });
    }

    /**
     * Sets the enabled flag and a matching text colour together, so the button's look always
     * follows its state.
     */
    private void setButtonEnabled(boolean isEnable, Button button) {
        if (isEnable) {
            button.setEnabled(true);
            button.setTextColor(getResources().getColor(R.color.yellow_ffb914));
        } else {
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.gray_bababa));
        }
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }

    /**
     * One listener serves all three views and dispatches on the view id, only after the throttle
     * check has passed. A double tap on submit inside the window therefore sends a single request.
     */
    @Override
    public void onClick(View view) {
        // ignore repeated clicks within 300 ms
        if (CommonMethod.checkThrottle(300))
            return;

        final int id = view.getId();
        if (id == R.id.clear_text_layout) {
            mPasswordEdit.setText("");
            // setText("") also fires the text watcher, which disables the submit button; the clear
            // area itself is then hidden.
            mClearLayout.setVisibility(View.GONE);
        } else if (id == R.id.passwd_eye) {//  密码可见与不可见切换
            togglePasswordVisibility();
        } else if (id == R.id.btn_action) {
            submitReset();
        }
    }

    private void submitReset() {
        // The event is reported on every submit tap before validation, so empty attempts are
        // counted too.
        CommonMethod.reportEvent(this, "resetpassword_finish");
        String newPassword = mPasswordEdit.getText().toString();
        if (!isPasswordValid(newPassword)) {
            return;
        }
        // If buildResetByCode returns null, nothing is sent and no message is shown.
        RequestCall request = UserCenter.getInstance().buildResetByCode("YOUR_APP_ID", cookie, from, code, newPassword);
        if (request != null) {
            request.enqueue(new ResultCallback() {
                @Override
                public void onSuccess(CommonResponse response) {
                    super.onSuccess(response);
                    ToastUtil.show("重置密码成功");
                    // Success shows a toast and then starts LoginActivity.
                    Intent intent = new Intent(PwdResetActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailure(Request responseBody, CommonResponse errorResponse) {
                    super.onFailure(responseBody, errorResponse);
                    ToastUtil.show("重置密码失败:" + errorResponse.message);
                }
            });
        }
    }

    private void togglePasswordVisibility() {
        if (!visible) {//当前不可见
            mEyeImage.setImageResource(R.drawable.password_eye_on);
            visible = true;
            // Showing the password switches to the visible-password variation; the else branch
            // restores masked input.
            mPasswordEdit.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // Masking combines the text class with the password variation to bring back dotted
            // input.
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEyeImage.setImageResource(R.drawable.password_eye_off);
            visible = false;
        }
        //保持密码是可见的不影响光标
        mPasswordEdit.setSelection(mPasswordEdit.getText().length());
    }

    /**
     * Rejects only null or empty input, with a warning toast. Any other string passes, including
     * one made only of spaces.
     */
    private boolean isPasswordValid(String awPassword) {
        if (TextUtils.isEmpty(awPassword)) {
            ToastUtil.showWarning("请输入密码");
            return false;
        }
        return true;
    }

}
