/*
 * Shows the account-binding screen and lets the user bind or unbind QQ and WeChat logins, open
 * phone binding and open the password screen. onInitData fills every row from SharedPreferences
 * and runs again on each onResume; binding goes through QqLoginHelper or WeixinLoginHelper with
 * callbacks that, on code 200, write the new status back to preferences and restyle the row.
 * Unbinding takes several steps: tapping a bound row records pendingUnbindType and slides in a
 * panel, the panel's confirm opens a reused AlertDialog, and the dialog's confirm calls
 * unbindAccount, which sends the request and clears the status on code 200. The in-memory bind
 * statuses, sharedPrefs and pendingUnbindType are shared between the click handlers and these
 * async callbacks.
 */
package com.alretec.reader.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.adapter.user.LoadingCallback;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.login.QqLoginHelper;
import com.alretec.reader.login.QqLoginHelper.QqLoginAdapter;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.login.WeixinLoginHelper;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.tencent.tauth.Tencent;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;

import okhttp3.Request;

import org.geometerplus.android.util.UIUtil;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {
    private final String weixinKey = "weixin";
    private final String qqKey = "qq";
    @BindView(2131624099)
    TextView loginIdTv;
    @BindView(2131624100)
    LinearLayout accountBindLy;
    @BindView(2131624101)
    TextView myAccountTv;
    @BindView(2131624102)
    LinearLayout changeLoginPwdLy;
    @BindView(2131624103)
    TextView changeLoginPwdTv;
    @BindView(2131624105)
    TextView myPhoneNum;
    @BindView(2131624106)
    TextView mTVPhoneBindStatus;
    @BindView(2131624109)
    TextView wxBindingStatusTv;
    @BindView(2131624112)
    TextView qqBindingStatusTv;
    @BindView(2131624113)
    RelativeLayout unbindingLy;
    @BindView(2131624116)
    TextView accountUnbindingTv;
    @BindView(2131624117)
    LinearLayout accountUnbindingBottom;
    /**
     * One dialog instance serves both the unbind confirmation and the tip, and it shows whichever
     * content view was set last.
     */
    private AlertDialog dialog;
    private View tipDialogView;
    private View unbindDialogView;
    /**
     * Holds which login the confirm dialog will unbind: "weixin" or "qq" after a tap on a bound
     * row, otherwise empty. It is reset only after a successful unbind, so cancelling the panel
     * keeps the last choice until another row is tapped.
     */
    private String pendingUnbindType = "";
    /**
     * 0 means not bound and any other value means bound; loaded from preferences in onInitData and
     * set to 1 or 0 by the bind and unbind callbacks.
     */
    private int weixinBindStatus;
    private int qqBindStatus;
    /**
     * Assigned in onInitData, and the callbacks below dereference it, so they rely on onInitData
     * having run before any bind or unbind result arrives.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Receives the QQ bind result through qqLoginCallback. Unlike the WeChat listener it is a
     * plain UserPhotoCallback, so each of its four paths removes, itself, the loading view that
     * onClickQQBindingLy added.
     */
    private UserPhotoCallback qqLoginListener = new UserPhotoCallback() {
        @Override
        public void onCancel() {
            super.onCancel();
            ToastUtil.show("用户取消");
            UIUtil.removeLoadingView();
        }

        @Override
        public void onFailure(Request httpRequest, Exception e) {
            super.onFailure(httpRequest, e);
            ToastUtil.show("绑定失败");
            UIUtil.removeLoadingView();
        }

        @Override
        public void onSuccess(UserCenterResult qqLoginData) {
            super.onSuccess(qqLoginData);
            ToastUtil.show(qqLoginData.message);
            // Only code 200 marks QQ as bound; any other code leaves the status unchanged after
            // the server message is shown.
            if (200 == qqLoginData.code) {
                AccountBindingActivity.this.qqBindStatus = 1;
                // Persisted so that the next onInitData, which runs on every resume, keeps showing
                // the bound state.
                AccountBindingActivity.this.sharedPrefs.edit().putInt("usercenter_oauth_qq_status", 1).apply();
                AccountBindingActivity.this.qqBindingStatusTv.setText("已绑定");
                AccountBindingActivity.this.qqBindingStatusTv.setTextColor(AccountBindingActivity.this.getResources().getColor(R.color.dd_20_c_55b8d4));
                AccountBindingActivity.this.qqBindingStatusTv.setSelected(true);
            }
            UIUtil.removeLoadingView();
        }

        @Override
        public void onSuccess(Request httpRequest, UserCenterResult userCenterResult) {
            super.onSuccess(httpRequest, userCenterResult);
            ToastUtil.show(userCenterResult.message);
            UIUtil.removeLoadingView();
        }
    };
    /**
     * Field initializers run in declaration order, so this must stay below qqLoginListener; placed
     * above it, the adapter would be built with null.
     */
    private QqLoginAdapter qqLoginCallback = new QqLoginAdapter(this.qqLoginListener);
    /**
     * LoadingCallback is given this activity and a label, whereas the QQ path adds its loading
     * view in onClickQQBindingLy before calling bindQq.
     */
    private UserPhotoCallback weixinBindListener = new LoadingCallback(this, "绑定中...") {
        @Override
        public void onSuccess(UserCenterResult weixinLoginData) {
            super.onSuccess(weixinLoginData);
            ToastUtil.show(weixinLoginData.message);
            // As with QQ, only code 200 flips the WeChat row to bound and persists a status of 1.
            if (200 == weixinLoginData.code) {
                AccountBindingActivity.this.weixinBindStatus = 1;
                AccountBindingActivity.this.sharedPrefs.edit().putInt("usercenter_oauth_weixin_status", 1).apply();
                AccountBindingActivity.this.wxBindingStatusTv.setText("已绑定");
                AccountBindingActivity.this.wxBindingStatusTv.setTextColor(AccountBindingActivity.this.getResources().getColor(R.color.dd_20_c_55b8d4));
                AccountBindingActivity.this.wxBindingStatusTv.setSelected(true);
            }
        }

        @Override
        public void onSuccess(Request httpRequest, UserCenterResult userCenterResult) {
            super.onSuccess(httpRequest, userCenterResult);
            ToastUtil.show(userCenterResult.message);
            UIUtil.removeLoadingView();
        }

        @Override
        public void onFailure(Request httpRequest, Exception e) {
            super.onFailure(httpRequest, e);
            ToastUtil.show("绑定失败");
            UIUtil.removeLoadingView();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            ToastUtil.show("绑定失败");
            UIUtil.removeLoadingView();
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_account_binding);
        // Must follow setContentView, because the view lookups search the layout that was just
        // set; the call goes through AccountBindingActivity$$ViewBinder to assign every @BindView
        // field and wire every click method.
        ButterKnife.bind(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.mTitleBarView.setCenterTitle(getResources().getString(R.string.account_bind));
    }

    @Override
    protected void onInitView() {
        // The dialog is created here but not shown; showUnbindDialog and showTipDialog each show
        // it and then swap in their own content view.
        this.dialog = new AlertDialog.Builder(this).create();
        initUnbindDialog();
        initTipDialog();
    }

    @Override
    protected void onInitData() {
        String pwdLabel;
        this.sharedPrefs = MainApplication.getSharePrefer();
        String userMod = CommonMethod.getUserMod();
        // is_pwd_set is derived again on each call from the user mode and the phone binding. User
        // modes "300" and "100" set it to true, "400" sets it to true only with a bound phone, and
        // any other mode sets it to false; it is read again below and in onClickChangeLoginPwd.
        if ("300".equals(userMod) || "100".equals(userMod) || ("400".equals(userMod) && CommonMethod.hasBoundPhone())) {
            this.sharedPrefs.edit().putBoolean("is_pwd_set", true).apply();
        } else {
            this.sharedPrefs.edit().putBoolean("is_pwd_set", false).apply();
        }
        // passid is displayed as a number, and a missing key shows as 0.
        this.loginIdTv.setText("" + this.sharedPrefs.getInt("passid", 0));
        String userName = this.sharedPrefs.getString("username", "");
        this.myAccountTv.setText(userName);
        // An empty string when the key is unset, which selects the no-phone branch below.
        String phone = this.sharedPrefs.getString("usercenter_phone", "");
        // Accounts created through phone, QQ or WeChat login have no separate account name to show
        if (userName.startsWith("手机用户") || userName.startsWith("QQ用户") || userName.startsWith("qq用户") || userName.startsWith("微信用户")) {
            this.accountBindLy.setVisibility(View.GONE);
        } else {
            this.accountBindLy.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(phone)) {
            this.myPhoneNum.setVisibility(View.GONE);
            this.mTVPhoneBindStatus.setVisibility(View.VISIBLE);
        } else {
            this.myPhoneNum.setVisibility(View.VISIBLE);
            this.mTVPhoneBindStatus.setVisibility(View.GONE);
            showMaskedPhone(phone);
        }
        // Relies on accountBindLy's visibility having been set earlier in this same call, so these
        // steps cannot swap order. For example, a name starting with 微信用户 and no bound phone hides
        // the password row.
        if (this.accountBindLy.getVisibility() == View.VISIBLE || CommonMethod.hasBoundPhone()) {
            this.changeLoginPwdLy.setVisibility(View.VISIBLE);
            if (this.sharedPrefs.getBoolean("is_pwd_set", false)) {
                pwdLabel = "设置登录密码";
            } else {
                pwdLabel = "修改登录密码";
            }
            this.changeLoginPwdTv.setText(pwdLabel);
        } else {
            this.changeLoginPwdLy.setVisibility(View.GONE);
        }
        // Any stored value other than 0 counts as bound, and a missing key reads as 0.
        this.qqBindStatus = this.sharedPrefs.getInt("usercenter_oauth_qq_status", 0);
        if (this.qqBindStatus == 0) {
            this.qqBindingStatusTv.setText("未绑定");
            this.qqBindingStatusTv.setTextColor(getResources().getColor(R.color.dd_20_c_888888));
            this.qqBindingStatusTv.setSelected(false);
        } else {
            this.qqBindingStatusTv.setText("已绑定");
            this.qqBindingStatusTv.setTextColor(getResources().getColor(R.color.dd_20_c_55b8d4));
            this.qqBindingStatusTv.setSelected(true);
        }
        this.weixinBindStatus = this.sharedPrefs.getInt("usercenter_oauth_weixin_status", 0);
        if (this.weixinBindStatus == 0) {
            this.wxBindingStatusTv.setText("未绑定");
            this.wxBindingStatusTv.setTextColor(getResources().getColor(R.color.dd_20_c_888888));
            this.wxBindingStatusTv.setSelected(false);
            // The early return leaves the bound styling below for the non-zero case only.
            return;
        }
        this.wxBindingStatusTv.setText("已绑定");
        this.wxBindingStatusTv.setTextColor(getResources().getColor(R.color.dd_20_c_55b8d4));
        this.wxBindingStatusTv.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading everything on resume lets values saved to preferences while another screen was
        // in front appear when the user returns.
        onInitData();
    }

    @OnClick(2131624104)
    public void onClickPhoneNum() {
        // Only the reported event name differs between binding and changing a phone; both cases
        // open BindPhoneActivity with the same extra.
        if (CommonMethod.hasBoundPhone()) {
            CommonMethod.reportEvent(this, "account_mobile_modify");
        } else {
            CommonMethod.reportEvent(this, "account_mobile_binding");
        }
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("key_flag_show_bind_phone_view", 1);
        startActivity(intent);
    }

    @OnClick(2131624102)
    public void onClickChangeLoginPwd() {
        // The event is reported only when is_pwd_set is false, but PwdActivity opens in both
        // cases.
        if (!this.sharedPrefs.getBoolean("is_pwd_set", false)) {
            CommonMethod.reportEvent(this, "account_password_modify");
        }
        startActivity(new Intent(this, PwdActivity.class));
    }

    @OnClick(2131624118)
    public void onClickUnbinding() {
        // Hiding the panel first lets its hide animation and delayed GONE run while the
        // confirmation dialog is on screen.
        hideUnbindingPanel();
        showUnbindDialog();
    }

    @OnClick(2131624119)
    public void onClickUnbindingCancel() {
        hideUnbindingPanel();
    }

    /**
     * Tapping the panel's own text also closes the panel, without opening the dialog.
     */
    @OnClick(2131624116)
    public void onClickAccountUnbindingTv() {
        hideUnbindingPanel();
    }

    @OnClick(2131624107)
    public void onClickWxBindingLy() {
        // A zero status starts binding; any other value treats WeChat as bound and offers the
        // unbind panel instead.
        if (this.weixinBindStatus == 0) {
            CommonMethod.reportEvent(this, "account_weixin_binding");
            bindWeixin();
            return;
        }
        CommonMethod.reportEvent(this, "account_weixin_unbundling");
        this.pendingUnbindType = "weixin";
        showUnbindingPanel();
    }

    @OnClick(2131624110)
    public void onClickQQBindingLy() {
        if (this.qqBindStatus == 0) {
            CommonMethod.reportEvent(this, "account_qq_binding");
            // The loading view is added before login starts, and every callback path of
            // qqLoginListener removes it.
            UIUtil.addLoadingView(this, "绑定中...");
            bindQq();
            return;
        }
        CommonMethod.reportEvent(this, "account_QQ_unbundling");
        this.pendingUnbindType = "qq";
        showUnbindingPanel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tip_dialog_yes:
                this.dialog.dismiss();
                return;
            case R.id.dialog_cancel:
                this.dialog.dismiss();
                return;
            // unbindAccount only starts the request, so the dialog is dismissed right away; the
            // outcome is reported by the callback built in unbindAccount.
            case R.id.dialog_confirm:
                unbindAccount();
                this.dialog.dismiss();
                return;
            default:
                return;
        }
    }

    private void initUnbindDialog() {
        this.unbindDialogView = View.inflate(this, R.layout.dialog_unbind, null);
        TextView cancelButton = (TextView) this.unbindDialogView.findViewById(R.id.dialog_cancel);
        TextView confirmButton = (TextView) this.unbindDialogView.findViewById(R.id.dialog_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void initTipDialog() {
        this.tipDialogView = View.inflate(this, R.layout.dialog_tip, null);
        this.tipDialogView.findViewById(R.id.tip_dialog_yes).setOnClickListener(this);
    }

    private void showUnbindingPanel() {
        // All three views are checked because they can be null once the binding is undone, and the
        // panel becomes visible only when all three are present.
        if (this.unbindingLy != null && this.accountUnbindingTv != null && this.accountUnbindingBottom != null) {
            this.accountUnbindingTv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.account_unbinding_show));
            this.accountUnbindingBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unbinding_show_bottom));
            this.unbindingLy.setVisibility(View.VISIBLE);
        }
    }

    private void hideUnbindingPanel() {
        if (!(this.accountUnbindingBottom == null || this.accountUnbindingTv == null)) {
            this.accountUnbindingTv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.account_unbinding_hide));
            this.accountUnbindingBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unbinding_hide_bottom));
        }
        // Hide the panel once the hide animations have had time to run
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked when the delay ends because the views may have been unbound in the
                // meantime; a panel shown again within the delay is also set to GONE here, since
                // only VISIBLE is tested.
                if (AccountBindingActivity.this.unbindingLy != null && AccountBindingActivity.this.unbindingLy.getVisibility() == View.VISIBLE) {
                    AccountBindingActivity.this.unbindingLy.setVisibility(View.GONE);
                }
            }
        }, AppConstants.UNBIND_HIDE_DELAY_MS);
    }

    private void showUnbindDialog() {
        // show comes first because an AlertDialog installs its own layout when it is first shown,
        // which would replace a content view set earlier.
        this.dialog.show();
        this.dialog.setContentView(this.unbindDialogView);
    }

    private void showTipDialog() {
        this.dialog.show();
        this.dialog.setContentView(this.tipDialogView);
    }

    // Shows the phone number with its middle digits masked
    private void showMaskedPhone(String phone) {
        this.myPhoneNum.setTextColor(getResources().getColor(R.color.dd_20_c_888888));
        // The phone string needs at least 7 characters, or substring throws
        // StringIndexOutOfBoundsException. Characters 4 to 7 are replaced, so 12345678901 becomes
        // 123****8901.
        this.myPhoneNum.setText(new StringBuilder(phone.substring(0, 3)).append("****").append(phone.substring(7, phone.length())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results carrying request code 11101 are forwarded to the Tencent SDK, together with
        // qqLoginCallback, which was built from qqLoginListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, this.qqLoginCallback);
        }
    }

    private void bindQq() {
        // Starts QQ login with the same callback object that onActivityResult later passes to the
        // Tencent SDK.
        QqLoginHelper.login(this, this.qqLoginCallback);
    }

    private void bindWeixin() {
        // The result arrives asynchronously at weixinBindListener, which updates the status and
        // the row.
        WeixinLoginHelper.getInstance().bind(this, this.weixinBindListener);
    }

    private void unbindAccount() {
        // Does nothing unless a bound row was tapped first, so an empty pendingUnbindType sends no
        // request.
        if ("weixin".equals(this.pendingUnbindType) || "qq".equals(this.pendingUnbindType)) {
            UserManager.getInstance().unbindOauth(this.pendingUnbindType).execute(new LoadingCallback(this, "解绑中...") {
                @Override
                public void onSuccess(UserCenterResult unbindOauthData) {
                    super.onSuccess(unbindOauthData);
                    ToastUtil.show(unbindOauthData.message);
                    if (200 == unbindOauthData.code) {
                        // pendingUnbindType is read again when the response arrives rather than
                        // captured when the request was sent, so its value at that moment decides
                        // which row is reset.
                        if ("weixin".equals(AccountBindingActivity.this.pendingUnbindType)) {
                            AccountBindingActivity.this.weixinBindStatus = 0;
                            AccountBindingActivity.this.sharedPrefs.edit().putInt("usercenter_oauth_weixin_status", AccountBindingActivity.this.weixinBindStatus).apply();
                            AccountBindingActivity.this.wxBindingStatusTv.setText("未绑定");
                            AccountBindingActivity.this.wxBindingStatusTv.setTextColor(AccountBindingActivity.this.getResources().getColor(R.color.dd_20_c_888888));
                            AccountBindingActivity.this.wxBindingStatusTv.setSelected(false);
                        } else if ("qq".equals(AccountBindingActivity.this.pendingUnbindType)) {
                            AccountBindingActivity.this.qqBindStatus = 0;
                            AccountBindingActivity.this.sharedPrefs.edit().putInt("usercenter_oauth_qq_status", AccountBindingActivity.this.qqBindStatus).apply();
                            AccountBindingActivity.this.qqBindingStatusTv.setText("未绑定");
                            AccountBindingActivity.this.qqBindingStatusTv.setTextColor(AccountBindingActivity.this.getResources().getColor(R.color.dd_20_c_888888));
                            AccountBindingActivity.this.qqBindingStatusTv.setSelected(false);
                        }
                        // Cleared only when the server returns 200; all other outcomes leave the
                        // last choice in place.
                        AccountBindingActivity.this.pendingUnbindType = "";
                    }
                }

                @Override
                public void onSuccess(Request httpRequest, UserCenterResult userCenterResult) {
                    super.onSuccess(httpRequest, userCenterResult);
                    ToastUtil.show(userCenterResult.message);
                    UIUtil.removeLoadingView();
                }

                @Override
                public void onFailure(Request httpRequest, Exception e) {
                    super.onFailure(httpRequest, e);
                    // Failure and cancel show the same message, and both remove the loading view.
                    ToastUtil.show("解绑失败");
                    UIUtil.removeLoadingView();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    ToastUtil.show("解绑失败");
                    UIUtil.removeLoadingView();
                }
            });
        }
    }
}
