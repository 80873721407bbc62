/*
 * Signs a user in by username and password, by phone number with an SMS code, or through the QQ
 * and Weixin helpers, then finishes every successful path the same way. Each path that obtains a
 * cookie saves it and the authorization through UserManager and calls fetchUserInfo for the
 * user-center profile. syncUserInfo then posts that profile's pass id and the cookie to the app
 * server, and SyncUserInfoCallback stores the user, resets shelf and cloud caches and sends
 * handler messages. LoginHandler turns those messages into a left-menu refresh or, through the
 * static LoginIntentHelper, into starting the screen that waited on login and finishing this one.
 * Fields such as sessionId, cookie, captchaRequired and the retry counters are shared between the
 * click handlers and the async callbacks, which keep replacing sessionId with the value the server
 * returns.
 */
package com.alretec.reader.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alretec.reader.R;
import com.alretec.reader.adapter.user.LoadingCallback;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.TopicInteractionActivity;
import com.alretec.reader.adapter.user.LoginResponseCallback;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.entities.User;
import com.alretec.reader.entities.UserResp;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.login.QqLoginHelper;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.login.WeixinLoginHelper;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.BookURLMatcher;
import com.alretec.reader.models.CloudBookMod;
import com.alretec.reader.models.InviteCodeMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.LoadingState;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.tencent.tauth.Tencent;
import com.zendevan.library.bean.UserCenterInfo;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.ResultCallback;
import com.zendevan.library.net.callback.UserInfoCallback;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;
import com.zendevan.library.util.CountdownTimer;
import com.zendevan.library.util.PhoneValidator;


import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.geometerplus.android.util.UIUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts two login forms inside one ViewFlipper. Click handling is centralised in onClick, and the
 * server work runs through UserManager requests whose callbacks write back into this instance's
 * fields.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared cap for fetchUserInfo and sync retries. With 3, failures at counts 0, 1 and 2 each
     * retry, and the failure at count 3 gives up, so each stage gets at most four attempts.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Static, so the pending target it holds outlives any one LoginActivity instance. prepare
     * fills it from the launching intent in onInitData, and LoginHandler reads it when message 107
     * arrives.
     */
    private static LoginIntentHelper intentHelper = new LoginIntentHelper();
    private final String TAG = "LoginActivity";
    /**
     * Counts fetchUserInfo retries. It is never reset, so the limit covers every login attempt
     * made during this activity's life.
     */
    private int cookieRetryCount;
    /**
     * Counts syncUserInfo retries made from SyncUserInfoCallback.onFailure. Like cookieRetryCount,
     * it is never reset.
     */
    private int syncRetryCount;
    private ViewFlipper viewFlipper;
    private Handler handler;
    private TextView loginModeSwitch;
    private EditText accountEdit;
    private EditText phoneEdit;
    private ImageView clearAccountButton;
    private ImageView clearPhoneButton;
    private TextView getCodeButton;
    private EditText passwordEdit;
    private EditText smsCodeEdit;
    private EditText captchaEdit;
    private Button loginButton;
    private Button phoneLoginButton;
    private ImageView clearPasswordButton;
    private LinearLayout captchaLayout;
    private ImageView captchaImage;
    private TextView errorTipView;
    /**
     * Cookie from the latest successful login of any kind. Both retry paths resend this field
     * rather than the argument of the first call.
     */
    private String cookie;
    /**
     * Value of the is_from_webview_vip extra. When it equals that same string, the title bar's
     * left button does nothing, and the back key only calls setExitSwichLayout.
     */
    private String sourceFrom;
    /**
     * User-center profile returned by fetchUserInfo. SyncUserInfoCallback saves it with
     * CommonMethod.saveUserCenterInfo after a successful sync.
     */
    private UserCenterInfo captchaResponse;
    /**
     * Pass id taken from that profile and kept so that a sync retry can resend it.
     */
    private int verifyType;
    private UserManager userApi;
    /**
     * Set by loginByPassword from the captcha check: code 200 makes it true, and code 201 or a
     * successful code send makes it false. While it is true, submitPhoneLogin refuses an empty
     * auth code.
     */
    private boolean isExistingUser = false;
    private CountdownTimer countdownTimer;
    /**
     * Server session id. It starts null and is overwritten from most responses; the two login
     * failure handlers only fill it while it is still empty.
     */
    private String sessionId;
    /**
     * Becomes true after a password login fails with code 304, which also shows the captcha row.
     * It is never cleared, so every later password failure reloads the captcha image.
     */
    private boolean captchaRequired = false;
    private SyncUserInfoCallback syncCallback;
    /**
     * Created on the first QQ click and reused for later attempts. onActivityResult passes this
     * same listener to the Tencent SDK.
     */
    private QqLoginHelper.QqLoginListener qqLoginListener;
    /**
     * Set by sendSmsCode from the registration check: status "0" makes it true and "1" makes it
     * false. It selects the register or the login request both when the code is sent and when it
     * is verified.
     */
    private boolean isNewAccount = false;
    /**
     * The handler and the sync callback are built here, before the activity is created. Each keeps
     * only a weak reference to the activity.
     */
    public LoginActivity() {
        super();
        handler = new LoginHandler(this);
        syncCallback = new SyncUserInfoCallback(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getResources().getString(R.string.title_bar_username_login));

        // Zeroes the margins of the title bar's right-hand area.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBarView.getLayoutRight().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        mTitleBarView.getLayoutRight().setLayoutParams(layoutParams);


        mTitleBarView.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnRightListener(View v) {

            }

            @Override
            public void btnLeftListener(View v) {
                // The left button is ignored when the screen was opened with the
                // is_from_webview_vip source.
                if (sourceFrom == null || !sourceFrom.equals("is_from_webview_vip")) {
                    setExitSwichLayout();
                }
            }
        });
    }

    /**
     * Inflates both forms into the flipper, routes every click to onClick, and adds text watchers.
     * The watchers keep the clear icons and the two submit buttons in step with what has been
     * typed.
     */
    @Override
    protected void onInitView() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The phone form is added first and becomes child 0, the displayed one. The username form
        // becomes child 1.
        View oneView = inflater.inflate(R.layout.layout_phone_login, null);
        viewFlipper.addView(oneView);
        View twoView = inflater.inflate(R.layout.activity_login_username, null);
        viewFlipper.addView(twoView);
        // These animations apply to the first switch; onClick replaces them after every flip.
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
        loginModeSwitch = (TextView) findViewById(R.id.txt_login_mode_switch);
        loginModeSwitch.setOnClickListener(this);
        // Builds the licence line as HTML: a grey lead-in followed by the licence title in
        // licence_link_color. Tapping the line opens the licence page.
        String htmlString = "<font color='#999999'>点击按钮代表您已阅读并同意</font>"
                + "<font color='" + getString(R.string.licence_link_color) + "'>" + getString(R.string.login_licence_title)
                + "</font>";
        TextView login_licence = (TextView) findViewById(R.id.txt_login_licence);
        login_licence.setText(Html.fromHtml(htmlString));
        login_licence.setOnClickListener(this);
        Button wechatLoginButton = (Button) findViewById(R.id.btn_weixin_login);
        Button qqLoginButton = (Button) findViewById(R.id.btn_qq_login);
        // Username-form views are looked up inside twoView. The phone-form views further down use
        // the activity's findViewById, which also searches the flipper's children.
        accountEdit = (EditText) twoView.findViewById(R.id.edt_account);
        accountEdit.setVisibility(View.VISIBLE);
        captchaLayout = (LinearLayout) twoView.findViewById(R.id.linear_captcha);
        passwordEdit = (EditText) twoView.findViewById(R.id.edt_password);
        captchaEdit = (EditText) twoView.findViewById(R.id.edt_captcha);
        loginButton = (Button) twoView.findViewById(R.id.btn_login);
        clearAccountButton = (ImageView) twoView.findViewById(R.id.img_account);
        clearPasswordButton = (ImageView) twoView.findViewById(R.id.img_password);
        captchaImage = (ImageView) twoView.findViewById(R.id.img_captch_cover);
        TextView change_password = (TextView) twoView.findViewById(R.id.txt_change_password);
        TextView forget_password = (TextView) twoView.findViewById(R.id.txt_forget_psw);
        errorTipView = (TextView) twoView.findViewById(R.id.txt_error_tip);
        loginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        change_password.setOnClickListener(this);
        forget_password.setOnClickListener(this);

        // The login button is enabled only while both account and password are non-empty. Each
        // watcher reads the other field, so editing either one re-checks the pair.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear icon follows whether the field has text, updated on every change.
                if (!TextUtils.isEmpty(charSequence)) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String passwd = passwordEdit.getText().toString();

                boolean name_flag = !TextUtils.isEmpty(editable);
                if (name_flag && !TextUtils.isEmpty(passwd)) {
                    setButtonEnabled(true, loginButton);
                } else {
                    setButtonEnabled(false, loginButton);
                }
            }
        });

        // Mirror of the account watcher: same rule, with the field roles swapped.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean passwd_flag = !TextUtils.isEmpty(editable);
                String username = accountEdit.getText().toString();
                if (passwd_flag && !TextUtils.isEmpty(username)) {
                    setButtonEnabled(true, loginButton);
                } else {
                    setButtonEnabled(false, loginButton);
                }
            }
        });

        phoneEdit = ((EditText) findViewById(R.id.edt_phone));
        clearPhoneButton = (ImageView) findViewById(R.id.img_clear_phone);
        getCodeButton = (TextView) findViewById(R.id.txt_get_code);
        smsCodeEdit = (EditText) findViewById(R.id.edt_phone_login_code);
        // The get-code button starts disabled, and the phone watcher enables it only for a number
        // that PhoneValidator.isPhoneNumber accepts.
        setGetCodeEnabled(false);
        phoneLoginButton = (Button) findViewById(R.id.btn_phone_login);
        clearPhoneButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);

        // The phone field drives both the clear icon and the get-code button. The phone login
        // button also needs a non-empty SMS code.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boolean flag;
                flag = !TextUtils.isEmpty(charSequence);
                setClearPhoneButtonVisible(flag);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled = false;
                if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
                    enabled = PhoneValidator.isPhoneNumber(editable.toString());
                }
                // Passing true while a countdown runs cancels it rather than enabling the button
                // directly. So editing the number mid-countdown resets the button through
                // onCountdownCancel.
                setGetCodeEnabled(enabled);
                String codeString = smsCodeEdit.getText().toString();

                if (enabled && !TextUtils.isEmpty(codeString)) {
                    setButtonEnabled(true, phoneLoginButton);
                } else {
                    setButtonEnabled(false, phoneLoginButton);
                }
            }
        });

        // Mirror of the phone watcher: a non-empty code together with a valid number enables phone
        // login.
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean codeEnabled = false;

                if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
                    codeEnabled = true;
                }
                String phoneString = phoneEdit.getText().toString();

                // The phone number is re-validated here, so an invalid number keeps the button off
                // even when a code is present.
                if (codeEnabled && !TextUtils.isEmpty(phoneString) && PhoneValidator.isPhoneNumber(phoneString)) {
                    setButtonEnabled(true, phoneLoginButton);
                } else {
                    setButtonEnabled(false, phoneLoginButton);
                }
            }
        });

        // The countdown drives the get-code button. While it runs, the button is disabled and grey
        // and shows the remaining count. When it finishes, the button is enabled again with a
        // try-again label. When it is cancelled, the button is enabled only if the current number
        // is valid.
        countdownTimer = new CountdownTimer();
        countdownTimer.setListener(new CountdownTimer.OnCountdownListener() {
            @Override
            public void onCountdownStart(int num) {
                if (getCodeButton != null) {
                    setTextViewEnabled(false, getCodeButton);
                    getCodeButton.setTextColor(getResources().getColor(R.color.b19));
                    // getcode_time_remind is a format string that takes the remaining count as its
                    // one argument.
                    String time = String.format(getResources().getString(R.string.getcode_time_remind), num);
                    getCodeButton.setText(time);
                }
            }

            @Override
            public void onCountdownFinish() {
                if (getCodeButton != null) {
                    setTextViewEnabled(true, getCodeButton);
                    getCodeButton.setText(getResources().getString(R.string.login_get_code_again));
                }
            }

            @Override
            public void onCountdownTick(int num) {
                if (getCodeButton != null) {
                    String time = String.format(getResources().getString(R.string.getcode_time_remind), num);
                    getCodeButton.setText(time);
                }
            }

            @Override
            public void onCountdownCancel() {
                // The button state is re-derived from the phone field on cancel, because a cancel
                // can come from an edit, onStop or onDestroy.
                if (getCodeButton != null) {
                    if (phoneEdit != null) {
                        boolean enabled = PhoneValidator.isPhoneNumber(phoneEdit.getText().toString());
                        getCodeButton.setEnabled(enabled);
                        setTextViewEnabled(enabled, getCodeButton);
                    } else {
                        setTextViewEnabled(false, getCodeButton);
                    }
                    getCodeButton.setText(getResources().getString(R.string.login_get_code));
                }
            }
        });
    }

    /**
     * Reads the launch intent, removes any showing loading view, and fetches the UserManager
     * singleton that every request below uses.
     */
    @Override
    protected void onInitData() {
        parseIntent();
        UIUtil.removeLoadingView();
        userApi = UserManager.getInstance();
    }

    private void setClearPhoneButtonVisible(boolean visible) {
        if (true == visible) {
            clearPhoneButton.setVisibility(View.VISIBLE);
        } else {
            clearPhoneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs the enabled state with a text colour: white when enabled, b4 when disabled.
     */
    private void setButtonEnabled(boolean enabled, Button button) {
        if (enabled) {
            button.setEnabled(true);
            button.setTextColor(getResources().getColor(R.color.white_color));
        } else {
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.b4));
        }
    }

    /**
     * Enables or disables the get-code button. Enabling during a countdown defers the final state
     * to the countdown's cancel listener.
     */
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            //in countdown
            if (countdownTimer != null && countdownTimer.isRunning()) {
                countdownTimer.cancel();
            } else {
                setTextViewEnabled(true, getCodeButton);
            }
        } else {
            setTextViewEnabled(false, getCodeButton);
        }
    }

    /**
     * Enabled text uses _ff8400 and disabled text uses b4, on any TextView passed in.
     */
    private void setTextViewEnabled(boolean enabled, TextView textView) {
        if (enabled) {
            textView.setTextColor(getResources().getColor(R.color._ff8400));
        } else {
            textView.setTextColor(getResources().getColor(R.color.b4));
        }
        textView.setEnabled(enabled);
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops pending handler work before the views go away: delayed QQ checks, error-tip hides and
     * queued messages. It also stops the countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * The countdown is cancelled whenever the activity stops. Returning to the screen therefore
     * shows the get-code label instead of a resumed count.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only request code 11101 is routed to the Tencent SDK, together with qqLoginListener. The
        // loading view is shown again while that result is processed.
        if (requestCode == 11101) {
            UIUtil.addLoadingView(this, "正在登录...");
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the VIP source extra and lets intentHelper record where to go after login.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        sourceFrom = intent.getStringExtra("is_from_webview_vip");
        intentHelper.prepare(this, intent);
    }

    @Override
    public void onClick(View view) {
        // When CommonMethod.checkThrottle(300L) returns true, the click is ignored.
        if (CommonMethod.checkThrottle(300L))
            return;
        switch (view.getId()) {
            // The direction is chosen by comparing the switch's current text with the two title
            // strings. If the text matches neither, nothing happens.
            case R.id.txt_login_mode_switch:
                String name = loginModeSwitch.getText().toString();
                if (getResources().getString(R.string.title_bar_username_login).equals(name)) {
                    CommonMethod.reportEvent(this, "username_phonelogin");
                    // With two children, showPrevious and showNext each simply toggle between the
                    // two forms.
                    viewFlipper.showPrevious();
                    loginModeSwitch.setText(getResources().getString(R.string.title_bar_phone_login));
                    mTitleBarView.setCenterTitle(getResources().getString(R.string.title_bar_username_login));
                    // The animations are set after the flip, so they apply to the next switch
                    // rather than this one.
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
                } else if (getResources().getString(R.string.title_bar_phone_login).equals(name)) {
                    CommonMethod.reportEvent(this, "phonelogin_usernamelogin");
                    viewFlipper.showNext();
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                    loginModeSwitch.setText(getResources().getString(R.string.title_bar_username_login));
                    mTitleBarView.setCenterTitle(getResources().getString(R.string.title_bar_phone_login));
                }
                break;

            case R.id.btn_qq_login:
                CommonMethod.reportEvent(this, "login_thirdparty");
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.show(getString(R.string.net_not_connected));
                    return;
                }
                // After 3 seconds, if QqLoginHelper.loginState is still -1, the loading view is
                // removed and a repeat-login toast appears. The runnable goes through handler so
                // that onDestroy can drop it.
                UIUtil.addLoadingView(this, "正在登录...");
                loginWithQq();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (QqLoginHelper.loginState == -1) {
                            UIUtil.removeLoadingView();
                            ToastUtil.show("请勿在短时间内重复登录");
                        }
                    }
                }, 3000L);
                break;
            case R.id.btn_weixin_login:
                CommonMethod.reportEvent(this, "login_weixin");
                loginWithWeixin();
                break;
            case R.id.txt_login_licence:
                // Opens the licence page at ApiParamUtils.BASE_URL plus licence.html in
                // BrowserFrgtActivity.
                Intent licence = new Intent(this, BrowserFrgtActivity.class);
                licence.putExtra("url", ApiParamUtils.BASE_URL + "licence.html");
                startActivity(licence);
                break;
            // Both the change-password text and the captcha image only reload the captcha.
            case R.id.txt_change_password:
            case R.id.img_captch_cover:
                refreshCaptcha();
                break;
            case R.id.img_clear_phone:
                phoneEdit.setText("");
                clearPhoneButton.setVisibility(View.GONE);
                break;
            case R.id.btn_phone_login:
                CommonMethod.reportEvent(this, "phonelogin_login");
                String code = smsCodeEdit.getText().toString();
                String account = phoneEdit.getText().toString();
                // Uses isNewAccount and sessionId as left by the last get-code round. Before any
                // code was requested these are false and null, so the login request is sent with a
                // null session.
                loginByPhone(isNewAccount, sessionId, account, code);
                break;
            case R.id.txt_forget_psw:
                CommonMethod.openPwdRecover(this);
                break;
            case R.id.img_account:
                accountEdit.setText("");
                clearAccountButton.setVisibility(View.GONE);
                break;
            case R.id.img_password:
                passwordEdit.setText("");
                clearPasswordButton.setVisibility(View.GONE);
                break;
            case R.id.txt_get_code:
                // Starts the phone flow: registration check, then captcha check, then the code
                // request.
                sendSmsCode();
                break;
            case R.id.btn_login:
                CommonMethod.reportEvent(this, "login_confirm");
                // Username and password login; see submitLogin.
                submitLogin();
                break;
            default:
                break;
        }
    }

    /**
     * After this handling, back always falls through to super. Without the VIP source it first
     * either closes a showing loading view or calls setExitSwichLayout, then posts 2014006 for a
     * left-menu refresh.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (sourceFrom != null && sourceFrom.equals("is_from_webview_vip")){
                    setExitSwichLayout();
                    break;
                }
                if (LoadingState.isShowing()) {
                    UIUtil.removeLoadingView();
                } else {
                    setExitSwichLayout();
                }
                sendHandlerMessage(2014006);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First step of the phone flow. It asks whether the number is registered, sets isNewAccount
     * from the reply, and hands over to loginByPassword, which chooses between the captcha dialog
     * and a direct code request.
     */
    private void sendSmsCode() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
        } else {
            final String account = phoneEdit.getText().toString();
            // This step uses PhoneValidator.checkPhone, while the text watchers use isPhoneNumber.
            if (true == PhoneValidator.checkPhone(account)) {
                userApi.checkPhoneRegistered(sessionId,
                        "YOUR_APP_SOURCE",
                        account)
                        .execute(new LoginResponseCallback(this, getResources().getString(R.string.phone_sending_code)) {
                            @Override
                            public void onSuccess(UserCenterResult result) {
                                if (result != null) {
                                    // sessionId is taken from the reply before the code is
                                    // checked, so a non-200 reply still updates it.
                                    sessionId = result.sessionId;
                                    if (result != null) {
                                        try {
                                            // Only code 200 is acted on. data is a JSON string
                                            // whose status is "1" or "0". Any other status, or
                                            // data that fails to parse and leaves status empty,
                                            // ends the flow without a message.
                                            if (200 == result.code) {
                                                String status = "";
                                                try {
                                                    status = new JSONObject(result.data).optString("status");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if ("1".equals(status)) {
                                                    isNewAccount = false;
                                                    loginByPassword(sessionId, isNewAccount, account);
                                                } else if ("0".equals(status)) {
                                                    isNewAccount = true;
                                                    loginByPassword(sessionId, isNewAccount, account);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(okhttp3.Request call, UserCenterResult result) {
                                if (result != null) {
                                    ToastUtil.show(result.message);
                                }
                            }
                        });

            } else {
                ToastUtil.show(getResources().getString(R.string.phone_illegal));
            }
        }
    }

    /**
     * Asks whether a captcha is needed before the SMS code can be requested. Code 200 sets
     * isExistingUser and opens VerifyCodeDialog. Code 201 clears it and requests the code straight
     * away with an empty auth code. Any other code does nothing.
     */
    private void loginByPassword(String sessionId, final boolean newAccount, final String phoneNumber) {
        userApi.checkCaptchaRequired(sessionId,
                "YOUR_APP_SOURCE",
                phoneNumber)
                .execute(new LoginResponseCallback(LoginActivity.this, getResources().getString(R.string.phone_sending_code)) {
                    @Override
                    public void onSuccess(UserCenterResult result) {
                        if (result != null) {
                            // Written through LoginActivity.this because the sessionId parameter
                            // shadows the field.
                            LoginActivity.this.sessionId = result.sessionId;
                            if (result != null
                                    && 200 == result.code) {
                                isExistingUser = true;
                                showVerifyCodeDialog();
                            } else if (result != null
                                    && 201 == result.code) {
                                isExistingUser = false;
                                // Passes the newAccount argument captured from sendSmsCode and the
                                // session just stored.
                                submitPhoneLogin(newAccount, LoginActivity.this.sessionId, "YOUR_APP_SOURCE", phoneNumber, "", null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Request call, UserCenterResult result) {
                        if (result != null) {
                            ToastUtil.show(result.message);
                        }
                    }
                });
    }

    /**
     * The phone number is read once when the dialog opens, so later edits don't change what is
     * submitted. Confirm reads isNewAccount and sessionId at click time and passes the dialog, so
     * progress and errors show inside it.
     */
    private void showVerifyCodeDialog() {
        final String phoneNumber = phoneEdit.getText().toString();
        final VerifyCodeDialog dialog = new VerifyCodeDialog(LoginActivity.this, R.style.commonDialog);
        dialog.show();
        // The captcha loads as soon as the dialog is shown, and tapping the image reloads it.
        loadCaptchaImage(dialog.getCaptchaImage());
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authCode = dialog.getCodeEdit().getText().toString();
                submitPhoneLogin(isNewAccount, sessionId, "YOUR_APP_SOURCE", phoneNumber, authCode, dialog);
            }
        });
        dialog.getCaptchaImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptchaImage(dialog.getCaptchaImage());
            }
        });
    }

    /**
     * Loads the captcha for the current sessionId into the given view, showing loading_gif until
     * it arrives.
     */
    private void loadCaptchaImage(ImageView imageView) {
        userApi.loadCaptcha(sessionId,
                imageView,
                R.drawable.loading_gif).execute(new UserPhotoCallback());
    }

    /**
     * Requests the SMS code, through the register or the login request according to isRegister.
     * When isExistingUser is true, an empty auth code only shows a toast. A 200 reply closes the
     * dialog, clears isExistingUser and starts the countdown. A failure reloads the captcha and
     * shows the message in the dialog.
     */
    private void submitPhoneLogin(final boolean isRegister, String sessionId,
                                  String source, String account, final String authcode,
                                  final VerifyCodeDialog dialog) {
        if (isExistingUser && TextUtils.isEmpty(authcode)) {
            ToastUtil.show(getResources().getString(R.string.please_input_authCode).toString());
        } else {
            Request request = null;
            if (!isRegister) {
                request = userApi.sendLoginCode(sessionId, source, account, authcode, isExistingUser);
            } else {
                request = userApi.sendRegisterCode(sessionId, source, account, authcode, isExistingUser);
            }
            if (null != request) {
                request.execute(new ResultCallback() {
                    @Override
                    public void onBefore(okhttp3.Request call) {
                        super.onBefore(call);
                        // The dialog is null on the 201 path from loginByPassword, so progress is
                        // only shown when a dialog exists.
                        if (dialog != null) {
                            dialog.getProgressView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(UserCenterResult result) {
                        super.onSuccess(result);
                        if (result != null) {
                            LoginActivity.this.sessionId = result.sessionId;

                            // Only 200 starts the countdown. Any other success code leaves the
                            // get-code button usable.
                            if (result.code == 200) {
                                isExistingUser = false;
                                //dialog dismiss
                                if (dialog != null)
                                    dialog.dismiss();
                                if (countdownTimer != null) {
                                    countdownTimer.start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Request call, UserCenterResult result) {
                        super.onFailure(call, result);
                        LoginActivity.this.sessionId = result.sessionId;

                        // A fresh captcha is loaded using the sessionId just stored, but only
                        // while the dialog is still showing.
                        if (dialog != null && dialog.isShowing()) {
                            loadCaptchaImage(dialog.getCaptchaImage());
                        }

                        if (!TextUtils.isEmpty(result.message) && dialog != null) {
                            dialog.getErrorView().setText(result.message);
                            dialog.getErrorView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(okhttp3.Request call, Exception e) {
                        super.onError(call, e);
                        // An IOException is reported as a network problem; any other exception
                        // gets the generic failure toast.
                        if (e instanceof IOException) {
                            ToastUtil.show(getResources().getText(R.string.please_check_net).toString());
                        } else
                            ToastUtil.show(getResources().getText(R.string.login_get_failed).toString());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The progress view is hidden after every outcome, whether success,
                        // failure or error.
                        if (dialog != null) {
                            dialog.getProgressView().setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Username and password login. Inputs are trimmed and validated first. The request carries
     * sessionId, captchaRequired and the captcha text. A failure while adding the User-Agent
     * header is only logged, and the request is still sent.
     */
    private void submitLogin() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
        } else {
            String userName = accountEdit.getText().toString().trim();
            String userPwd = passwordEdit.getText().toString().trim();
            String verifyCode = captchaEdit.getText().toString().trim();
            if (validateLoginInput(userName, userPwd, verifyCode)) {
                final Request request = userApi.login("YOUR_APP_SOURCE", sessionId, userName, userPwd, verifyCode, captchaRequired);
                try {
                    request.addHeader("User-Agent", UserManager.getInstance().getUserAgent(this, "login"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.execute(new LoginResponseCallback(this, "正在登录...") {
                    @Override
                    public void onSuccess(UserCenterResult result) {
                        // Success continues the shared chain: save the cookie and authorization,
                        // remember the cookie, then fetch the profile.
                        if (result != null) {
                            super.onSuccess(result);
                            userApi.saveCookie(result.cookie);
                            userApi.saveAuthorization(result.authorization);
                            cookie = result.cookie;
                            fetchUserInfo(result.cookie);
                        }
                    }

                    // Order matters here. The tip and the 304 clearing of the captcha field come
                    // first. sessionId is filled only if it is still empty, and the captcha is
                    // then refreshed with that session. A 304 while no captcha was needed turns
                    // captchaRequired on and shows the row, so validateLoginInput will require a
                    // code next time.
                    @Override
                    public void onFailure(okhttp3.Request call, UserCenterResult result) {
                        if (result != null) {
                            super.onFailure(call, result);
                            showErrorTip(result.message);
                            handleLoginResult(result);
                            UIUtil.removeLoadingView();
                            if (TextUtils.isEmpty(sessionId)) {
                                sessionId = result.sessionId;
                            }
                            if (captchaRequired) {
                                refreshCaptcha();
                            } else if (result.code == 304) {
                                refreshCaptcha();
                                if (!captchaRequired) {
                                    captchaRequired = true;
                                    captchaLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    // Overridden empty, without calling super. The loading view is instead removed
                    // in onFailure, or later by the fetch and sync callbacks.
                    @Override
                    public void onAfter() {
                    }
                });
            }
        }
    }

    /**
     * Verifies the SMS code, registering when isRegister is true and logging in otherwise. A 200
     * reply continues to fetchUserInfo like the other paths; any other reply only shows the server
     * message.
     */
    private void loginByPhone(boolean isRegister, String sessionId, String phoneNumber, String authcode) {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
        } else {
            Request request = null;
            if (!isRegister) {
                request = userApi.loginByPhoneCode(sessionId, phoneNumber, authcode);
            } else {
                request = userApi.registerByPhoneCode(sessionId, phoneNumber, authcode);
            }
            if (null != request) {
                request.execute(new LoginResponseCallback(this, "正在登录...") {
                    @Override
                    public void onSuccess(UserCenterResult result) {
                        super.onSuccess(result);
                        if (null != result && 200 == result.code) {
                            ToastUtil.show("登录成功 ");
                            userApi.saveCookie(result.cookie);
                            userApi.saveAuthorization(result.authorization);
                            cookie = result.cookie;
                            fetchUserInfo(result.cookie);
                            Log.d("loginsdk", "登录成功");
                        } else {
                            ToastUtil.show(result.message);
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Request call, UserCenterResult result) {
                        super.onFailure(call, result);
                        ToastUtil.show(result.message);
                        UIUtil.removeLoadingView();
                        // Compares and writes the field, not the parameter of the same name.
                        if (TextUtils.isEmpty(LoginActivity.this.sessionId)) {
                            LoginActivity.this.sessionId = result.sessionId;
                        }
                    }
                });
            }
        }
    }

    /**
     * One listener is shared across attempts. On success it follows the common cookie and
     * fetchUserInfo path and stores usercenter_oauth_qq_status = 1 in shared preferences. Cancel
     * and error remove the loading view.
     */
    private void loginWithQq() {
        if (qqLoginListener == null) {
            qqLoginListener = new QqLoginHelper.QqLoginListener(new ResultCallback() {
                @Override
                public void onSuccess(UserCenterResult result) {
                    if (result != null) {
                        super.onSuccess(result);
                        userApi.saveCookie(result.cookie);
                        userApi.saveAuthorization(result.authorization);
                        cookie = result.cookie;
                        fetchUserInfo(result.cookie);
                        MainApplication.getSharePrefer().edit().putInt("usercenter_oauth_qq_status",1).apply();
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    UIUtil.removeLoadingView();
                }

                @Override
                public void onError(okhttp3.Request call, Exception e) {
                    super.onError(call, e);
                    UIUtil.removeLoadingView();
                    ToastUtil.show(getResources().getString(R.string.login_exception_try_later));
                }
            });
        }
        // Starts the QQ login. Its result returns through onActivityResult to the same listener.
        QqLoginHelper.login(this, qqLoginListener);
    }

    /**
     * Connectivity is checked here, whereas the QQ path checks it in onClick. On success it
     * follows the common path and stores usercenter_oauth_weixin_status = 1.
     */
    private void loginWithWeixin() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
        } else {
            WeixinLoginHelper.getInstance().login(this, new LoadingCallback(this, "登录中...") {
                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onError(okhttp3.Request call, Exception e) {
                    super.onError(call, e);
                    // A Weixin error shows the generic try-later toast; cancel only runs the
                    // LoadingCallback default.
                    ToastUtil.show(getResources().getString(R.string.login_exception_try_later));
                }

                @Override
                public void onSuccess(UserCenterResult result) {
                    if (result != null) {
                        super.onSuccess(result);
                        userApi.saveCookie(result.cookie);
                        userApi.saveAuthorization(result.authorization);
                        cookie = result.cookie;
                        fetchUserInfo(result.cookie);
                        MainApplication.getSharePrefer().edit().putInt("usercenter_oauth_weixin_status",1).apply();
                    }
                }
            });
        }
    }

    /**
     * Reloads the username form's captcha image using the current sessionId. Offline, it only
     * shows a toast.
     */
    private void refreshCaptcha() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
        } else {
            userApi.loadCaptcha(sessionId,
                    captchaImage,
                    R.drawable.loading_gif).execute(new UserPhotoCallback());
        }
    }

    /**
     * Second stage of every login. An empty cookie stops here silently. On success the profile and
     * its pass id are kept and syncUserInfo is called with the same cookie. On failure it retries
     * with the cookie field until cookieRetryCount reaches MAX_RETRY_COUNT, then posts 2014006,
     * removes the loading view and shows a toast.
     */
    private void fetchUserInfo(final String userCookie) {
        if (!TextUtils.isEmpty(userCookie)) {
            final Request request = userApi.getUserInfo(userCookie);
            if (null != request) {
                request.execute(new UserInfoCallback() {
                    @Override
                    public void onSuccess(UserCenterInfo info) {
                        if (info != null) {
                            super.onSuccess(info);
                            captchaResponse = info;
                            verifyType = info.getPassId();
                            syncUserInfo(verifyType, userCookie);
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Request call, UserCenterInfo info) {
                        super.onFailure(call, info);
                        // The retry uses the cookie field, so it needs a non-empty saved cookie.
                        // The counter rises after each retry is issued.
                        if (cookieRetryCount < MAX_RETRY_COUNT && !TextUtils.isEmpty(cookie)) {
                            fetchUserInfo(cookie);
                            cookieRetryCount++;
                        } else {
                            sendHandlerMessage(2014006);
                            UIUtil.removeLoadingView();
                            ToastUtil.show(getResources().getString(R.string.login_exception_try_later));
                        }
                    }
                });
            }
        }
    }

    /**
     * The second argument is the cookie, named source here; an empty value sends nothing. The URL
     * is v2/login/syncUserInfo, and the body is built by ApiParamUtils from the pass id and
     * cookie. syncCallback handles the JSON reply.
     */
    private void syncUserInfo(int type, String source) {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
        } else {
            try {
                if (!TextUtils.isEmpty(source)) {
                    EasyHttpClient.request(ApiParamUtils.buildAppUrl("v2",
                            "login", "syncUserInfo"), ApiParamUtils.buildLoginRequest(type, source),
                            syncCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks, in order, the username, the password, and then the captcha field only while its row
     * is visible. The first empty one sets the hint. showErrorTip runs even when everything is
     * valid, with an empty hint.
     */
    private boolean validateLoginInput(String userName, String userPwd, String verifyCode) {
        String hint = "";
        boolean valid = true;
        if (TextUtils.isEmpty(userName)) {
            hint = getResources().getString(R.string.phone_cannot_null);
            valid = false;
        } else if (TextUtils.isEmpty(userPwd)) {
            hint = getResources().getString(R.string.password_cannot_null);
            valid = false;
        } else if (captchaLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(verifyCode)) {
            hint = getResources().getString(R.string.verify_code_cannot_null);
            valid = false;
        }
        showErrorTip(hint);
        return valid;
    }

    /**
     * Shows the message, then hides the view 3 seconds later through handler, which onDestroy
     * clears.
     */
    private void showErrorTip(String errmsg) {
        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setText(errmsg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorTipView.setVisibility(View.GONE);
            }
        }, 3000L);
    }

    /**
     * Only code 304 has an effect: it clears the captcha text when the captcha row is visible.
     */
    private void handleLoginResult(UserCenterResult result) {
        switch (result.code) {
            case 304:
                if (captchaLayout.getVisibility() == View.VISIBLE) {
                    captchaEdit.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Messages go through LoginHandler. 2014006 refreshes the left menu, and 107 starts the
     * pending target and finishes the activity.
     */
    private void sendHandlerMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void refreshLeftMenu() {
        // Asks the left sliding menu singleton to redraw its login area.
        LeftSlidingMenuFragment.getInstance().updateLoginView();
    }

    /**
     * Static, holding only a weak activity reference. Every reply is ignored once the activity has
     * been collected.
     */
    private static class SyncUserInfoCallback extends JsonObjectCallback {
        private WeakReference<Context> activityRef;

        public SyncUserInfoCallback(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object obj) {
            handleSyncResponse((JSONObject) obj);
        }

        @Override
        public void onFailure(Throwable t, String errMsg) {
            LoginActivity activity = (LoginActivity) activityRef.get();
            if (activity != null) {
                // Same retry rule as fetchUserInfo, using syncRetryCount and resending the stored
                // verifyType and cookie. The fourth consecutive failure gives up with message
                // 2014006 and a toast.
                if (activity.syncRetryCount < MAX_RETRY_COUNT && !TextUtils.isEmpty(activity.cookie)) {
                    activity.syncUserInfo(activity.verifyType, activity.cookie);
                    activity.syncRetryCount++;
                } else {
                    activity.sendHandlerMessage(2014006);
                    UIUtil.removeLoadingView();
                    ToastUtil.show(activity.getResources().getString(R.string.login_exception_try_later));
                }
            }
        }

        @Override
        public void onFinish() {

        }

        /**
         * Status 1 means the sync succeeded. The user is parsed, recent records are handled, the
         * user and profile are saved, caches are reset, and 2014006 and then 107 are sent. Any
         * other status shows the server message. Whenever the activity still exists, the loading
         * view is removed afterwards, including after a parse error.
         */
        public void handleSyncResponse(JSONObject result) {
            LoginActivity activity = (LoginActivity) activityRef.get();
            if (result != null && activity != null) {
                try {
                    // getInt throws JSONException when status is missing, which lands in the catch
                    // below with a try-later toast.
                    if (result.getInt("status") == 1) {
                        User user = MainApplication.getGson().fromJson(result.toString(), UserResp.class).getData();
                        // When getAutoRegisterValue is 1, local recent records are uploaded, and
                        // deleted from the database only when the upload handler receives what ==
                        // 1. Otherwise they are deleted at once without being uploaded.
                        if (CommonMethod.getAutoRegisterValue() == 1) {
                            ArrayList<RecentRecord> recentRecords =  RecentRecordMod.getInstance().loadRecentRecords();
                            RecentRecordMod.getInstance().upLoadRecentRecordDatas(BookConverter.convertRecords(recentRecords), new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if(msg!=null){
                                        switch (msg.what){
                                            case 1:
                                                RecentRecordMod.getInstance().deleteRecentRecordFromDB();;
                                                break;
                                        }
                                    }
                                }
                            });
                            Logger.error("login_sync","随机帐号登录成功");
                        }else {
                            RecentRecordMod.getInstance().deleteRecentRecordFromDB();
                            Logger.error("login_sync","切换帐号成功");
                        }
                        // The profile is saved only if fetchUserInfo stored one, which it always
                        // has on this path.
                        CommonMethod.saveUser(user);
                        if (activity.captchaResponse != null) {
                            CommonMethod.saveUserCenterInfo(activity.captchaResponse);
                        }
                        // commit writes the flag synchronously, unlike the apply calls used for
                        // the oauth flags.
                        MainApplication.getSharePrefer().edit().putBoolean("is_need_reload_recommend_data", true).commit();
                        CommonMethod.startShelfTask(activity, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014003);
                        CommonMethod.resetPushAliases(activity);
                        InviteCodeMod.getInstance().sendInviteCode();

                        // A do_merge of 1 shows the longer book-sync tip instead of the plain
                        // success toast.
                        if (user.getDo_merge() == 1) {
                            ToastUtil.showLong(activity.getResources().getString(R.string.book_sync_tip));
                        } else {
                            ToastUtil.show(activity.getResources().getString(R.string.login_succ));
                        }

                        // 2014006 is queued before 107, so the menu refresh is handled before the
                        // pending target starts and the activity finishes.
                        activity.sendHandlerMessage(2014006);
                        activity.sendHandlerMessage(107);
                        BookInfoMod.getInstance().saveBookShelfADModified("");
                        // Tells the shelf receiver with what 20160526. Afterwards the cloud-book
                        // cache is set to null and its timestamp to 0.
                        Intent intent = new Intent("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER");
                        intent.putExtra("what",20160526);
                        activity.sendBroadcast(intent);
                        CloudBookMod.getInstance().saveCloudBooksDataTime(0L);
                        CloudBookMod.getInstance().saveCloudBooks(null);
                        CommonMethod.resetFirstAddShelf();
                        CommonMethod.fetchReaderConfig();
                    } else {
                        ToastUtil.show(result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity.getResources().getString(R.string.login_exception_try_later));
                }
                UIUtil.removeLoadingView();
            }
        }
    }

    /**
     * Remembers which screen to open after login. prepare runs from onInitData, and
     * startPendingIntent runs on message 107 and always finishes the activity. pendingResult is
     * static, while pendingIntent and matchResult live on the single static instance.
     */
    public static class LoginIntentHelper {
        private static final int RESULT_NONE = -1;
        private static final int RESULT_START = 1;
        private static int pendingResult = RESULT_NONE;
        public static final String LOGIN_INTENT_TARGET = "login_intent_target";
        public static final String LOGIN_INTENT_HAS_EXTRA_PARAMS = "login_intent_hasExtraParams";
        private Intent pendingIntent;
        BookURLMatcher.MatchResult matchResult;

        /**
         * Starts pendingIntent only when pendingResult is RESULT_START. When match_result is 3, no
         * parameter suffix is appended. pendingResult is reset after finishing, so a later login
         * screen has no target unless prepare sets one again.
         */
        private void startPendingIntent(Activity activity) {
            switch (pendingResult) {
                case RESULT_START:
                    if (pendingIntent != null) {
                        if (matchResult.match_result != 3) {
                            appendExtraParams(activity, pendingIntent);
                        }
                        activity.startActivity(pendingIntent);
                    }
                    break;

            }
            activity.finish();
            pendingResult = RESULT_NONE;
        }

        /**
         * A url whose match has match_result 3, host "event" and path "/topic" opens
         * TopicInteractionActivity, with the match id as type_id. Otherwise the
         * login_intent_target class name is loaded with Class.forName. An empty or unknown name
         * leaves no target.
         */
        public void prepare(Activity activity, Intent intent) {
            if (intent != null) {
                String className = intent.getStringExtra(LOGIN_INTENT_TARGET);
                String url = intent.getStringExtra("url");

                BookURLMatcher matcher = BookURLMatcher.getInstance();
                matchResult = matcher.match(url);
                if (matchResult.match_result == 3
                        && matchResult.host.equals("event") && matchResult.path.equals("/topic")) {
                    pendingIntent = new Intent();
                    pendingIntent.setClass(activity, TopicInteractionActivity.class);
                    pendingIntent.putExtra("type_id", matchResult.id);
                    pendingResult = RESULT_START;
                } else {
                    Class<?> targetClass = null;

                    try {
                        if (!StringUtils.isEmpty(className)) {
                            targetClass = Class.forName(className);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (targetClass != null) {
                        // The launching intent object itself is reused, so its extras, such as url
                        // and login_intent_hasExtraParams, travel to the target.
                        pendingIntent = intent;
                        pendingIntent.setClass(activity, targetClass);
                        pendingResult = RESULT_START;
                    } else {
                        pendingResult = RESULT_NONE;
                    }
                }
            } else {
                pendingResult = RESULT_NONE;
            }
        }

        /**
         * Appends ApiParamUtils.buildParamSuffix() to the url extra, but only when the url is
         * non-empty and login_intent_hasExtraParams is true.
         */
        private void appendExtraParams(Activity activity, Intent intent) {
            final String url = intent.getStringExtra("url");
            boolean hasExtraParams = intent.getBooleanExtra(LOGIN_INTENT_HAS_EXTRA_PARAMS, false);
            if (!StringUtils.isEmpty(url) && hasExtraParams) {
                intent.putExtra("url", url + ApiParamUtils.buildParamSuffix());
            }
        }
    }

    /**
     * Runs messages on the handler's thread only while the activity is still referenced. Both
     * message codes come from sendHandlerMessage.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<Context> activityRef;

        public LoginHandler(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = (LoginActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2014006:
                        activity.refreshLeftMenu();
                        break;
                    case 107:
                        // After starting the pending target and finishing, posts StatusCode(50001)
                        // on the default EventBus.
                        intentHelper.startPendingIntent(activity);
                        EventBus.getDefault().post(new StatusCode(50001));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
