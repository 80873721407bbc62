/*
 * Email step of password recovery. It shows the masked address from the intent, lets the user
 * request a code by email with a 60-second resend countdown, and checks the typed code. The
 * "Cookie" intent extra goes with both the send and the check requests. After a successful check,
 * the code and cookie are passed to PwdResetActivity and this screen closes. The countdown is a
 * Runnable reposted on the Handler created in onInitData, and stopCountdown, called when it
 * reaches zero or on destroy, removes it and resets the button.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.user.LoadingCallback;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.TitleBarView;
import com.zendevan.library.UserCenter;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;


/**
 * Description:找回密码/设置密码——邮箱找回密码
 */
public class PwdGetByEmail extends BaseActivity implements View.OnClickListener {
    private TextView emailText;
    private EditText codeEdit;
    private ImageView clearIcon;
    private Button resendButton, confirmButton;

    /**
     * The countdown starts here, and the button label shows this number before the first tick.
     */
    private static final int RESEND_SECONDS = 60;
    /**
     * Read from the intent and passed unchanged to buildSendCode, buildCheckCode and
     * PwdResetActivity.
     */
    private String cookie;
    private Handler handler;
    /**
     * Seconds left before resending is allowed; set to RESEND_SECONDS in beginCountdown and
     * reduced by one per tick.
     */
    private int countdown;
    private Runnable countdownTask;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pwd_get_by_mail);
    }

    @Override
    protected void onInitView() {
        initViews();
    }

    @Override
    protected void onInitData() {
        // beginCountdown and stopCountdown check this handler for null before using it.
        handler = new Handler();
        String email = getIntent().getStringExtra("email");
        cookie = getIntent().getStringExtra("Cookie");
        try {
            // Masking keeps the first three characters, adds six asterisks, then everything from
            // the last '@'; a 10-character local part becomes 3 characters plus ****** plus the
            // domain. A missing extra, a string shorter than 3 or one without '@' throws, and the
            // catch leaves the label unchanged.
            int index = email.lastIndexOf("@");
            String string = email.substring(0, 3) + "******" + email.substring(index, email.length());
            emailText.setText(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setCenterTitle("邮箱验证");
        titleBarView.setBtnRightVisibility(View.GONE);
        titleBarView.getBtnLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emailText = (TextView) findViewById(R.id.tv_get_mail);
        TextView hintText = (TextView) findViewById(R.id.tv_mail_check_hint);
        codeEdit = (EditText) findViewById(R.id.edit_mail_check_code);
        clearIcon = (ImageView) findViewById(R.id.img_mail_check_clear);
        resendButton = (Button) findViewById(R.id.btn_mail_check_resend);
        confirmButton = (Button) findViewById(R.id.btn_mail_check_confirm);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only while the code field has text.
                if(!TextUtils.isEmpty(s)){
                    setButtonEnabled(true, confirmButton);
                }else{
                    setButtonEnabled(false, confirmButton);
                }
            }
        });
        // All three buttons go through the throttled onClick below.
        clearIcon.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // 没有收到邮件提示
        String hint = "我没有收到邮件:"
                + "\n1.请检查邮箱地址是否正确"
                + "\n2.检查你的邮件垃圾箱"
                + "\n3.请在邮箱设置中将“books.example”添加到白名单后再点击"
                + "\n4.若仍未收到，请稍后点击重新发送";
        hintText.setText(hint);
    }
    
    private void setButtonEnabled(boolean valid,Button actionButton){
        if(valid){
            actionButton.setEnabled(true);
            actionButton.setTextColor(getResources().getColor(R.color.text_color_black));
        }else{
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(R.color.text_color_blue));
        }
    }

    private void submitCode() {
        String code = codeEdit.getText().toString();
        // Repeats the non-empty check that the confirm button's enabling already applies.
        if (TextUtils.isEmpty(code))
        {
            ToastUtil.showLong("请输入验证码");
            return;
        }
        // The "email" argument asks the server to check the code sent over email for this cookie.
        Request request = UserCenter.getInstance().buildCheckCode("YOUR_APP_ID", cookie, "email",
                code);
        if (request != null)
        {
            request.execute(new LoadingCallback(this, "请求服务器中...") {
                @Override
                public void onResponse(UserCenterResult result) {
                    super.onResponse(result);
                    // A successful check moves straight on to the reset screen, which gets the
                    // code that was checked.
                    goToResetPassword();
                }

                @Override
                public void onError(okhttp3.Request httpRequest, UserCenterResult result) {
                    super.onError(httpRequest, result);
                    // Shows the server message from the failed check as a toast.
                    ToastUtil.show(result.message);
                }
            });
        }
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        Request request = UserCenter.getInstance().buildSendCode("YOUR_APP_ID", cookie,
                "email");
        if (request != null)
        {
            // The countdown starts before the request is sent and keeps running whatever the
            // response is.
            startCountdown();
            request.execute(new UserPhotoCallback() {
                @Override
                public void onResponse(UserCenterResult result) {
                    super.onResponse(result);
                    if (result.code == 200)
                    {

                    }
                }

                @Override
                public void onError(okhttp3.Request httpRequest, UserCenterResult result) {
                    super.onError(httpRequest, result);
                    ToastUtil.show(result.message);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // When checkThrottle(300L) returns true, the click is dropped before any button is
        // handled.
        if (CommonMethod.checkThrottle(300L))
        {
            return;
        }
        switch (v.getId()) {
            case R.id.img_mail_check_clear:
                codeEdit.setText("");
                clearIcon.setVisibility(View.GONE);
                break;
            case R.id.btn_mail_check_resend:
                requestCode();
                break;
            case R.id.btn_mail_check_confirm:
                submitCode();
                break;
        }
    }

    protected void startCountdown() {
        // Each tick lowers the count, updates the label and reposts itself 1 s later while the
        // count is above zero. Starting from 60, the first tick after 1 s shows 59; the tick that
        // reaches 0 calls stopCountdown, which replaces the label.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                resendButton.setText(countdown + "秒后重发");
                if (countdown > 0)
                {
                    handler.postDelayed(this, 1000);
                }
                else
                {
                    stopCountdown();
                }
            }
        };
        beginCountdown();
    }

    private void beginCountdown() {
        // Resets to the full 60 before the first post. The resend button is disabled until
        // stopCountdown, so a second countdown cannot start from it.
        countdown = RESEND_SECONDS;
        if (handler != null)
        {
            handler.postDelayed(countdownTask, 1000);
        }
        if (resendButton != null)
        {
            resendButton.setEnabled(false);
            resendButton.setBackgroundResource(R.color.file_item_selector3);
            resendButton.setText(RESEND_SECONDS + "秒后重发");
        }
    }

    private void stopCountdown() {
        if (handler != null)
        {
            // Removes any pending tick so the Runnable stops touching the views.
            handler.removeCallbacks(countdownTask);
        }
        if (resendButton != null)
        {
            resendButton.setEnabled(true);
            resendButton.setBackgroundResource(R.color.send_phonecode_selector);
            resendButton.setText("重新发送");
        }
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown after destroy so no tick is still queued and no later update reaches
        // the button.
        stopCountdown();
    }
    
    /**
     * 跳转至PwdResetActivity设置新密码
     */
    private void goToResetPassword(){
        // Passes "from"="email", the trimmed code and the cookie, then finishes so Back does not
        // return to this step.
        Intent intent = new Intent(this, PwdResetActivity.class);
        intent.putExtra("from", "email");
        intent.putExtra("code", codeEdit.getText().toString().trim());
        intent.putExtra("Cookie", cookie);
        startActivity(intent);
        finish();
    }
}
