/*
 * Screen for binding or unbinding the user's phone and for claiming a reward tied to a bound
 * phone. The intent extra flagType picks the mode: 1 for bind or unbind, 2 for the reward; any
 * other value closes the screen. Each onResume re-reads the saved phone from shared preferences
 * and redraws the views. In mode 2 with a phone on record it first asks the server whether the
 * reward can be claimed, and setBindState writes canBind, which gates the button. The button click
 * acts on the current mode, hasBoundPhone and canBind.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.login.AutoLoginHelper;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.km.easyhttp.HttpClient;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;


import org.geometerplus.android.util.UIUtil;
import org.json.JSONObject;

/**
 * @desc 绑定手机号码相关(手机绑定和解绑都在此页面处理)
 */
public class BindPhoneActivity extends BaseActivity {
    private TextView hintText;//底部提示文本
    private LinearLayout phoneLayout;//手机号展示布局
    private ImageView iconView;//头部图标
    private Button bindButton;//绑定按钮
    /**
     * Filled by loadSavedPhone from the primary key, or the backup key when the primary is empty;
     * sent to the award endpoints and to message verification.
     */
    private String phone = "";//当前优先获取的手机号(如果存在两个手机则优先主手机)
    private boolean hasBoundPhone = false;//当前账号是否已绑定电话
    /**
     * Read once in onSetContentView; refreshViews, initTitleBar and the button handler all branch
     * on 1 or 2.
     */
    private int flagType = -1;//标志显示绑定提现手机号使用还是领红包使用(默认-1)
    /**
     * Matters only in mode 2, where the button does nothing while this is false. It is cleared
     * when a request starts and set again on failure or by setBindState(true).
     */
    private boolean canBind = false;//按钮点击是否可领取

    /**
     * Package-private so the ViewBinder in this package can assign it when ButterKnife.bind runs.
     */
    @BindView(R.id.tv_first_time_modify_nick)
    TextView mTVFirstTimeModifyNick;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.user_bind_phone_activity);
        // Binding must follow setContentView because the finder looks this view up in the layout
        // just inflated.
        ButterKnife.bind(this);
        //获取传递过来的意图(是提现绑定还是领红包绑定)
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // With no intent, or an intent without this extra (default -1), the screen is
            // finished, because no mode applies.
            flagType = intent.getIntExtra("key_flag_show_bind_phone_view", -1);
            if (flagType == -1) {//没有传递意图则关闭当前页面
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a phone saved to preferences while another screen was on top
        // shows up as soon as the user returns.
        refreshViews();
    }

    @Override
    protected void onInitView() {
        iconView = (ImageView) findViewById(R.id.iv_bind_phone_icon);
        hintText = (TextView) findViewById(R.id.tv_bind_phone_hint_text);
        bindButton = (Button) findViewById(R.id.btn_bind_phone);
        phoneLayout = (LinearLayout) findViewById(R.id.base_widget_phone_item_layout);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领红包
                if (flagType == 2) {
                    // A tap is ignored while a reward request is in flight or after
                    // setBindState(false) has cleared the flag.
                    if (canBind) {
                        if (hasBoundPhone) {//领红包直接过来看见则立即领取
                            bindPhone();
                        } else {//手机绑定
                            CommonMethod.openTelInputWithForward(BindPhoneActivity.this, null);
                        }
                    }
                } else if (flagType == 1) {
                    if (hasBoundPhone) {//手机解绑
                        String uid = UserManager.getInstance().getUid();
                        if (TextUtils.isEmpty(uid)) {
                            ToastUtil.showToast(getResources().getString(R.string.toast_login_text_fail));
                        } else {

                            // Unbind request for the current uid: onBefore shows a loading view
                            // and onAfter removes it. On success the user goes on to message
                            // verification with the phone in use.
                            UserManager.getInstance()
                                    .unbindPhone(uid)
                                    .execute(new UserPhotoCallback() {
                                        @Override
                                        public void onBefore(okhttp3.Request request) {
                                            super.onBefore(request);
                                            UIUtil.addLoadingView(BindPhoneActivity.this, "数据加载中，请稍等...");
                                        }

                                        @Override
                                        public void onAfter() {
                                            super.onAfter();
                                            UIUtil.removeLoadingView();
                                        }

                                        @Override
                                        public void onResponse(UserCenterResult result) {
                                            super.onResponse(result);
                                            CommonMethod.openMsgVerify(BindPhoneActivity.this, phone);
                                        }

                                        @Override
                                        public void onError(okhttp3.Request request, UserCenterResult result) {
                                            super.onError(request, result);
                                            // The server's message from the result is shown as is.
                                            ToastUtil.showToast(result.message);
                                        }
                                    });
                        }
                    } else {//手机绑定

                        CommonMethod.openTelInputWithForward(BindPhoneActivity.this, null);
                    }
                }
            }
        });
    }

    /**
     * 刷新当前页面
     */
    private void refreshViews() {
        // Must run first, since every branch below depends on hasBoundPhone and phone.
        loadSavedPhone();
        if (flagType == 1) {//提现绑定手机
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.user_bind_phone_no_image));
            if (!hasBoundPhone) {//显示未绑定手机的状态
                hintText.setText(getResources().getString(R.string.user_login_bind_phone_first_time_hint));
                //显示绑定手机号码的布局
                phoneLayout.setVisibility(View.VISIBLE);
                bindButton.setText(getResources().getString(R.string.commons_user_activity_change_phone_left_text));
            } else {//显示已经绑定手机情况
                phoneLayout.setVisibility(View.GONE);
                // Only an 11-character phone is masked, keeping the first three and last four,
                // e.g. 13812345678 becomes 138****5678. An empty number or one of any other length
                // yields an empty suffix.
                String maskedPhone = (TextUtils.isEmpty(phone) || 11 != phone.length()
                        ? "" : phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                hintText.setText(getResources().getString(R.string.user_login_bind_phone_hint) + maskedPhone);
                bindButton.setText(getResources().getString(R.string.activity_ximalaya_list_item_unbind_text));
                // Replaces the title set in initTitleBar with the unbind text while a phone is
                // bound.
                mTitleBarView.setCenterTitle(getResources().getString(R.string.activity_ximalaya_list_item_unbind_text));
            }
        } else if (flagType == 2) {//领红包
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.user_bind_phone_is));
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);//铺满
            phoneLayout.setVisibility(View.GONE);
            // With a phone on record, the text and button state wait for the server check. Without
            // one, the button is enabled at once and leads to phone input.
            if (hasBoundPhone) {//需要网络访问优先判断当前手机是否可领取
                checkBindable();
            } else {
                canBind = true;
                hintText.setText(getResources().getString(R.string.user_bind_red_pocket_phone_tips_is_red_pocket));
                bindButton.setText(getResources().getString(R.string.commons_user_activity_change_phone_left_text));
            }
        }
    }


    @Override
    protected void onInitData() {
    }

    @Override
    protected boolean isEffectEnabled() {
        return false;
    }

    /**
     * 领取绑定手机的奖励
     */
    private void bindPhone() {
        try {
            // GET to the award/bindPhone action with the phone. A status of 0 re-enables the
            // button so the user can retry. Any other status calls setBindState(false) and reloads
            // user info.
            HttpClient.get(ApiParamUtils.buildActionUrl("award", "bindPhone"), ApiParamUtils.buildPhoneRequest(phone), new JsonObjectCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((JSONObject) o);
                }

                public void handleResult(JSONObject result) {
                    if (result.optInt("status") == 0) {//领取失败发送toast
                        canBind = true;
                        ToastUtil.showToast("领取失败");
                    } else {//领取成功提示
                        setBindState(false);
                        ToastUtil.showToast("领取成功");
                        new AutoLoginHelper().loadUserInfo(true);//同步数据
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String errorMsg) {
                    canBind = true;
                    ToastUtil.showToast("获取数据失败!");
                }

                @Override
                public void onStart() {
                    // Clearing canBind here blocks a second claim until this request ends.
                    canBind = false;
                    UIUtil.addLoadingView(BindPhoneActivity.this, getResources().getString(R.string.dialog_activity_pull_black_list_loading_message));
                }

                @Override
                public void onFinish() {
                    UIUtil.removeLoadingView();
                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, the button is re-enabled and any loading
            // view is removed, matching onFailure.
            canBind = true;
            UIUtil.removeLoadingView();
            ToastUtil.showToast("获取数据失败!");
        }
    }

    /**
     * 设置绑定后的状态
     *
     * @param isBind true/false
     */
    private void setBindState(boolean isBind) {
        // true sets canBind, the already-got hint and the brown button; false clears canBind and
        // sets the can-get hint, a white-text blue button. It runs on the UI views, so callers
        // must be on the main thread.
        if (isBind) {//已经领取
            canBind = true;
            hintText.setText(getResources().getString(R.string.user_bind_red_pocket_phone_tips_is_got));
            bindButton.setText(getResources().getString(R.string.user_bind_red_pocket_phone_is_got_btn_text));
            bindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_brown_circle));
        } else {//未领取(即可领取)
            canBind = false;
            hintText.setText(getResources().getString(R.string.user_bind_red_pocket_is_can_got_hint));
            bindButton.setText(getResources().getString(R.string.user_bind_red_pocket_phone_is_can_got_btn_text));
            bindButton.setTextColor(getResources().getColor(R.color.base_color_normal_white_e9e9e9));
            bindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_base_blue));
        }
    }

    /**
     * 判断当前手机是否可绑定
     */
    private void checkBindable() {
        try {
            // GET to award/canBindPhone with the phone. A status of 0 maps to setBindState(false)
            // and any other status to setBindState(true). A network failure or an exception also
            // maps to true.
            HttpClient.get(ApiParamUtils.buildActionUrl("award", "canBindPhone"), ApiParamUtils.buildPhoneRequest(phone), new JsonObjectCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((JSONObject) o);
                }

                public void handleResult(JSONObject result) {
                    // The loading view is removed here and in onFailure, because onFinish below
                    // only calls super.
                    UIUtil.removeLoadingView();
                    if (result.optInt("status") == 0) {
                        setBindState(false);
                    } else {
                        setBindState(true);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String errorMsg) {
                    UIUtil.removeLoadingView();
                    ToastUtil.showToast("获取数据失败!");
                    setBindState(true);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The button stays disabled until a result or a failure calls setBindState.
                    canBind = false;
                    UIUtil.addLoadingView(BindPhoneActivity.this, getResources().getString(R.string.dialog_activity_pull_black_list_loading_message));
                }
            });
        } catch (Exception e) {
            UIUtil.removeLoadingView();
            ToastUtil.showToast("获取数据失败!");
            setBindState(true);
        }
    }

    /**
     * 获取存储的手机号码
     */
    private void loadSavedPhone() {
        SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        // Reset first, so a phone removed since the last resume no longer counts as bound.
        hasBoundPhone = false;
        phone = sharePrefer.getString("usercenter_phone", "");
        if (!TextUtils.isEmpty(phone)) {
            hasBoundPhone = true;
        } else {
            //取备用手机号
            phone = sharePrefer.getString("usercenter_phone_redundancy", "");
            if (!TextUtils.isEmpty(phone)) {
                hasBoundPhone = true;
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // No title is set for any other flagType, because such a screen has already been finished
        // in onSetContentView.
        if (flagType == 1) {//提现绑定
            mTitleBarView.setCenterTitle(getResources().getString(R.string.user_bind_phone_activity_center_title_text));
        } else if (flagType == 2) {//领红包
            mTitleBarView.setCenterTitle(getResources().getString(R.string.user_bind_red_pocket_phone_main_title_text));
        }
    }

    @OnClick(R.id.tv_first_time_modify_nick)
    public void goMyUserEditInfo() {
        // Navigation happens only when checkThrottle(500L) returns false.
        if (!CommonMethod.checkThrottle(500L)) {
            String nickname = MainApplication.getSharePrefer().getString("nickname", "");
            Intent intent = new Intent(this, ModifyNameActivity.class);
            intent.putExtra("nickname", nickname);
            // The current nickname from preferences goes along with the "t" extra set to
            // "nickname".
            intent.putExtra("t", "nickname");
            startActivity(intent);
        }
    }
}
