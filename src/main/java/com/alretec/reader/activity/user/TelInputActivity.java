/*
 * Collects the phone number at the start of a verification flow and, once the server accepts it,
 * hands over to MsgVerifyActivity. The flow variant is the saved preference
 * "save_account_flow_type". Variant 0 loads an image captcha on start and checks it with the phone
 * via verifyPhoneCode; variant 1 calls sendPhoneCode; variant 2 sends a cached message code via
 * verifyMsgCode. The generated binder wires views and click, focus and text handlers in
 * onSetContentView, while onInitView adds watchers that keep the next button enabled only when
 * every visible input has text. Later steps receive data through shared preferences and, in
 * variant 0, a sessionId extra.
 */
package com.alretec.reader.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alretec.reader.R;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.adapter.user.LoadingCallback;
import com.alretec.reader.adapter.user.LoginResponseCallback;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.AppDialog;
import com.zendevan.library.bean.CommonResponse;
import com.zendevan.library.net.request.RequestCall;
import com.zendevan.library.util.PhoneValidator;
import com.zendevan.library.util.VerifyCodeValidator;

import okhttp3.Request;

public class TelInputActivity extends BaseActivity {

    private static final String TAG = "TelInputActivity";

    /**
     * Assigned in onInitData and used for every captcha and verification request.
     */
    private UserManager userManager;
    @BindView(R.id.edit_tel)
    EditText mTelView;

    @BindView(R.id.clear_input_text)
    ImageView mClearView;

    @BindView(R.id.layout_verify)
    LinearLayout mVerifyLayout;

    @BindView(R.id.edit_verify)
    EditText mVerifyInputView;

    @BindView(R.id.verify_code)
    ImageView mVerifyCodeView;

    @BindView(R.id.reload_verify_code)
    TextView mVerifyReloadView;

    @BindView(R.id.btn_next)
    Button mNextView;

    @BindView(R.id.txt_error)
    TextView mErrorView;

    @BindView(R.id.tv_licence)
    TextView mTVLicence;

    /**
     * Read from preferences in onSetContentView, defaulting to 0 when nothing is saved. It decides
     * whether the captcha row is shown, whether onStart loads a captcha and which branch goNext
     * takes.
     */
    private int flowType;

    /**
     * The message code saved under "save_msg_verify_code". Only the flowType 2 branch sends it.
     */
    private String cachedCode;
    /**
     * The captcha session from the last image load. goNext sends it with the code and, on success,
     * replaces it with the response cookie when one comes back.
     */
    private String sessionId;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_tel_input);
        // Binding must follow setContentView, because the binder looks up views in the inflated
        // layout.
        ButterKnife.bind(this);
        flowType = MainApplication.getSharePrefer().getInt("save_account_flow_type", 0);
        cachedCode = MainApplication.getSharePrefer().getString("save_msg_verify_code", "");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle("填写手机号");
    }

    @Override
    protected void onInitView() {
        // Two font spans make the prefix grey and give the policy name the licence colour string.
        // Html.fromHtml turns this markup into styled text.
        String content = "<font color='#999999'>点击按钮代表您已阅读并同意</font>" +
                "<font color='" + getString(R.string.color_licence) + "'>" + getString(R.string.user_privacy) + "</font>";
        mTVLicence.setText(Html.fromHtml(content));
        // Any non-zero flowType hides the captcha row. The phone watcher reads this visibility to
        // decide whether the captcha field counts.
        if (flowType != 0) {
            mVerifyLayout.setVisibility(View.GONE);
        }
        mTelView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean phoneInputFlag = false;
                if (!TextUtils.isEmpty(s)) {
                    phoneInputFlag = true;
                }

                // With the captcha row visible, both fields must be non-empty; otherwise the phone
                // alone decides. For example, a typed phone with an empty captcha field keeps next
                // disabled.
                if (mVerifyLayout.getVisibility() == View.VISIBLE) {
                    String imageCode = mVerifyInputView.getText().toString();
                    if (phoneInputFlag && !TextUtils.isEmpty(imageCode)) {
                        setButtonEnabled(true, mNextView);
                    } else {
                        setButtonEnabled(false, mNextView);
                    }
                } else if (phoneInputFlag) {
                    setButtonEnabled(true, mNextView);
                } else {
                    setButtonEnabled(false, mNextView);

                }
            }
        });

        mVerifyInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                boolean verifyInputFlag = false;
                if (!TextUtils.isEmpty(s)) {
                    verifyInputFlag = true;
                }
                // Mirrors the phone watcher from the captcha side, so the button follows whichever
                // field changed last.
                String phone = mTelView.getText().toString();
                if (verifyInputFlag && !TextUtils.isEmpty(phone)) {
                    setButtonEnabled(true, mNextView);
                } else {
                    setButtonEnabled(false, mNextView);

                }
            }
        });
    }

    /**
     * Sets the enabled flag and a matching text colour together.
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
    protected void onInitData() {
        userManager = UserManager.getInstance();
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }

    /**
     * Runs on every start, so returning to this screen in flowType 0 fetches a fresh captcha and a
     * new session id.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (flowType == 0) {
            getVerifyCode();
        }
    }

    /**
     * Also bound to the reload view. loadCaptchaImage fills mVerifyCodeView, showing the given
     * drawable meanwhile, and the session id from the callback is kept for goNext.
     */
    @OnClick(R.id.reload_verify_code)
    public void getVerifyCode() {
        clearError();
        userManager.loadCaptchaImage("", mVerifyCodeView, R.drawable.grid_item_bg).enqueue(new LoadingCallback(this, R.string.tips_loading) {
            @Override
            public void onSuccess(String sessionId) {
                super.onSuccess(sessionId);
                TelInputActivity.this.sessionId = sessionId;
            }

        });
    }

    /**
     * Checks run in order: empty phone, then phone format, then the per-flow rules. Each failure
     * shows one message and stops.
     */
    @OnClick(R.id.btn_next)
    public void goNext() {
        final String phone = mTelView.getText().toString();

        clearError();
        if (TextUtils.isEmpty(phone)) {
            showError(0, "请输入手机号");
        } else if (!isPhoneValid(phone)) {
            showError(0, "手机号格式错误，请重试");
        } else {
            switch (flowType) {
                case 0:
                    // In flowType 0 the captcha text is checked locally before any request. A
                    // badly formed code is cleared so the user retypes it.
                    final String code = mVerifyInputView.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        showError(0, "请输入验证码");
                    } else if (!VerifyCodeValidator.isValid(code)) {
                        showError(0, "验证码格式错误，请重试");
                        mVerifyInputView.setText("");
                    } else {
                        CommonMethod.reportEvent(this, "phonenumber_nextstep");
                        // A null request means nothing is sent and no message appears.
                        RequestCall request = userManager.verifyPhoneCode(sessionId, phone, code);
                        if (request != null) {
                            request.enqueue(new LoginResponseCallback(this, R.string.tips_loading) {
                                                @Override
                                                public void onSuccess(CommonResponse response) {
                                                    super.onSuccess(response);

                                                    // The code and the captcha session are saved before
                                                    // the response cookie may replace sessionId below.
                                                    MainApplication.getSharePrefer().edit().putString("save_img_verify_code", code).commit();
                                                    MainApplication.getSharePrefer().edit().putString("save_img_verify_session", sessionId).commit();
                                                    if (response != null && response.cookie != null) {
                                                        sessionId = response.cookie;
                                                    }
                                                    Logger.debug(TAG, "Set_Cookie updated");
                                                    // Passes the possibly updated session to
                                                    // MsgVerifyActivity as the sessionId extra.
                                                    openMsgVerifyWithSession(phone, sessionId);
                                                }

                                                @Override
                                                public void onFailure(Request responseBody, CommonResponse errorResponse) {
                                                    super.onFailure(responseBody, errorResponse);
                                                    // A rejected attempt loads a new captcha and clears
                                                    // the typed code, so the next try uses a fresh
                                                    // image.
                                                    getVerifyCode();
                                                    showError(errorResponse.code, errorResponse.message);
                                                    mVerifyInputView.setText("");
                                                }
                                            }
                            );
                        }
                    }
                    break;
                case 1:
                    // flowType 1 uses the session id held by UserManager, not the captcha field,
                    // and reports its event only when a request was built.
                    String imageSessionId = userManager.getSessionId();
                    RequestCall phoneRequest = userManager.sendPhoneCode(imageSessionId, phone);
                    if (phoneRequest != null) {
                        CommonMethod.reportEvent(this, "phone_phonenumber_nextstep");
                        phoneRequest.enqueue(new LoginResponseCallback(this, R.string.tips_loading) {
                                                 @Override
                                                 public void onSuccess(CommonResponse response) {
                                                     super.onSuccess(response);
                                                     openMsgVerify(phone);
                                                 }

                                                 @Override
                                                 public void onFailure(Request responseBody, CommonResponse errorResponse) {
                                                     super.onFailure(responseBody, errorResponse);
                                                     showError(errorResponse.code, errorResponse.message);
                                                 }
                                             }
                        );
                    }
                    break;

                case 2:
                    String textSessionId = userManager.getSessionId();
                    // flowType 2 sends the cachedCode read when the screen was created; on success
                    // it writes that code back under the same key.
                    RequestCall codeRequest = userManager.verifyMsgCode(textSessionId, phone, cachedCode);
                    if (codeRequest != null) {
                        codeRequest.enqueue(new LoginResponseCallback(this, R.string.tips_loading) {
                                                @Override
                                                public void onSuccess(CommonResponse response) {
                                                    super.onSuccess(response);
                                                    MainApplication.getSharePrefer().edit().putString("save_msg_verify_code", cachedCode).commit();
                                                    openMsgVerify(phone);
                                                }

                                                @Override
                                                public void onFailure(Request responseBody, CommonResponse errorResponse) {
                                                    super.onFailure(responseBody, errorResponse);
                                                    showError(errorResponse.code, errorResponse.message);
                                                }
                                            }
                        );
                    }
                    break;
            }
        }
    }

    /**
     * Clearing fires the phone watcher and the bound text handler, so next is disabled and the
     * clear icon hides.
     */
    @OnClick(R.id.clear_input_text)
    public void clearInputText() {
        mTelView.setText("");
    }

    /**
     * Opens licence.html under ApiParamUtils.BASE_URL in BrowserFrgtActivity through the url
     * extra.
     */
    @OnClick(R.id.tv_licence)
    public void goLicence() {
        Intent it = new Intent(this, BrowserFrgtActivity.class);
        it.putExtra("url", ApiParamUtils.BASE_URL + "licence.html");
        startActivity(it);
    }

    /**
     * Stores the phone under "save_target_phone_num" for the next screen, starts it with the
     * session extra, then calls delayFinish.
     */
    private void openMsgVerifyWithSession(String phone, String sessionId) {
        MainApplication.getSharePrefer().edit().putString("save_target_phone_num", phone).commit();
        Intent intent = new Intent(this, MsgVerifyActivity.class);
        intent.putExtra("sessionId", sessionId);
        startActivity(intent);

        delayFinish();
    }

    /**
     * The same handover without the session extra, used by flowType 1 and 2.
     */
    private void openMsgVerify(String phone) {
        MainApplication.getSharePrefer().edit().putString("save_target_phone_num", phone).commit();
        startActivity(new Intent(this, MsgVerifyActivity.class));

        delayFinish();
    }

    private void showError(int errCode, String errMsg) {

        // Every other code, including the 0 passed by local checks, only sets the error text view.
        if (errCode == 302) {//填写手机号的时候，表示这个手机号现在已经有被使用了
            AppDialog.AlertDialogBuilder builder = new AppDialog.AlertDialogBuilder(this).setTitle("该手机已被使用").setMessage("该手机已被使用,请直接登录或取消")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            CommonMethod.openLogin(TelInputActivity.this);
                        }
                    });
            // The dialog is skipped while the activity is finishing, since the response can arrive
            // after the user has left.
            if (!isFinishing())
                builder.create().show();
        } else {
            mErrorView.setText(errMsg);
        }


    }

    /**
     * Called before each captcha load and each next tap, so an old message is gone before new
     * checks run.
     */
    private void clearError() {
        mErrorView.setText("");
    }

    /**
     * The clear icon shows only while the phone field has focus and holds text. This runs on focus
     * changes and, through the binder, on each text change.
     */
    @OnFocusChange(R.id.edit_tel)
    public void updateClearStatus() {
        if (mTelView.hasFocus() && mTelView.getText() != null && mTelView.getText().toString().length() != 0) {
            mClearView.setVisibility(View.VISIBLE);
        } else {
            mClearView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the Editable the binder casts from onTextChanged; the argument itself is unused.
     */
    @OnTextChanged(R.id.edit_tel)
    public void afterTextChangedUpdateClearStatus(Editable s) {
        updateClearStatus();
    }


    /**
     * The accepted phone format is decided entirely by PhoneValidator.
     */
    private boolean isPhoneValid(String phone) {
        return PhoneValidator.isValid(phone);
    }
}
