/*
 * Runs the bookshelf's left sliding menu. It shows a user header with login, read-time, VIP,
 * sign-in, account-binding and message indicators, followed by a list of menu entries loaded
 * through AutoMenuMod and shown under that header. Clicks go to handlers that report an event and
 * open a screen; users who are not logged in go to LoginActivity, with the intended screen named
 * in the intent. The indicators are redrawn on resume and on shared-preference changes, and the
 * login header is also refreshed by a broadcast forwarded through a Handler. Registrations made in
 * onCreate (receiver, preference listener, EventBus) are undone in onDestroy.
 */
package com.alretec.reader.fragment.shelf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.PayActivity;
import com.alretec.reader.activity.record.RecordActivity;
import com.alretec.reader.activity.user.AccountBindingActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.MySettingActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.adapter.shelf2.AutoMenuAdapter;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.AutoMenuCallback;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.entities.AutoMenuEntity;
import com.alretec.reader.models.AutoMenuMod;
import com.alretec.reader.models.ReadTimeMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DateUtils2;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.ClickableImageSpan;
import com.alretec.reader.views.EyeProtectManager;
import com.alretec.reader.views.popup.popupwindondialog.EyeProtectPopup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftSlidingMenuFragment extends Fragment {

    private static final String TAG = "LeftSlidingMenuFragment";

    /**
     * These fields are package-private because the binder in this package assigns and clears them
     * directly; each annotation's id must match the id the binder looks up for that field.
     */
    @BindView(R.id.ll_left_menu_top_my)
    LinearLayout       ll_left_menu_top_my;
    @BindView(R.id.header_photo)
    Base2345ImageView  header_photo;
    @BindView(R.id.tv_left_menu_top_nickname)
    TextView           tv_left_menu_top_nickname;
    @BindView(R.id.tv_left_menu_top_login_remind)
    TextView           tv_left_menu_top_login_remind;
    @BindView(R.id.tv_left_menu_top_read_time_remind)
    TextView           tv_left_menu_top_read_time_remind;
    @BindView(R.id.tv_left_menu_top_header_arrow)
    TextView           tv_left_menu_top_header_arrow;
    @BindView(R.id.ll_left_menu_list_layout)
    LinearLayout       mLLListLayout;
    /**
     * Assigned by the binder and again in initView by findViewById on the same root, so both
     * assignments point to the same list.
     */
    @BindView(R.id.auto_menu_list)
    ListView           mAutoMenuListView;
    @BindView(R.id.left_menu_header_layout)
    LinearLayout       mHeaderLayout;
    @BindView(R.id.ll_left_menu_top_my_account)
    LinearLayout       ll_left_menu_top_my_account;
    @BindView(R.id.tv_left_menu_quickly_recharge)
    TextView           tv_left_menu_quickly_recharge;
    @BindView(R.id.ll_left_menu_top_vip)
    LinearLayout       mLLMyVip;
    @BindView(R.id.tv_left_menu_top_vip_remind)
    TextView           mTVMyVipRemind;
    @BindView(R.id.ll_left_menu_top_recent_reading)
    LinearLayout       mLLRecentReading;
    @BindView(R.id.ll_left_menu_top_sign_in)
    LinearLayout       ll_left_menu_top_sign_in;
    @BindView(R.id.tv_left_menu_top_sign_in_remind)
    TextView           tv_left_menu_top_sign_in_remind;
    @BindView(R.id.ll_left_menu_top_bind_account)
    LinearLayout       mLLBindAccount;
    @BindView(R.id.iv_bind_phone)
    ImageView          mIVBindPhone;
    @BindView(R.id.iv_bind_qq)
    ImageView          mIVBindQQ;
    @BindView(R.id.iv_bind_wx)
    ImageView          mIVBindWX;
    @BindView(R.id.ll_left_menu_top_my_message)
    LinearLayout       mLLMyMessage;
    @BindView(R.id.iv_left_menu_top_my_message_remind)
    ImageView          mIVMyMessageRemind;
    @BindView(R.id.ll_left_menu_top_welfare_center)
    LinearLayout       mLLWelfareCenter;
    @BindView(R.id.iv_left_menu_top_welfare_center_remind)
    ImageView          mIVWelfareCenterRemind;
    @BindView(R.id.tv_left_fragment_setting)
    TextView           tv_left_fragment_setting;
    @BindView(R.id.tv_left_fragment_setting_remind)
    ImageView          tv_left_fragment_setting_remind;
    @BindView(R.id.tv_left_fragment_eye_protection_mode)
    TextView           tv_left_fragment_eye_protection_mode;

    /**
     * Inflated layout root; also used as the anchor when the eye-protection popup is shown.
     */
    private View                          rootView;
    /**
     * Set in onAttach by casting the host, so the fragment can be attached only to a MainActivity;
     * most handlers use it as the Context for intents and event reports.
     */
    private MainActivity                  activity;
    private RefreshReceiver               receiver;
    /**
     * Created when the fragment is constructed, so it uses the looper of the thread that builds
     * the fragment; RefreshReceiver posts to it.
     */
    private Handler                       handler = new MenuHandler(this);
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CommonMethod.checkThrottle(500))
                return;
            // ListView positions count the header row first. The header was added without data, so
            // tapping it yields a null entity, and both blocks below are skipped.
            AutoMenuEntity entity = (AutoMenuEntity) parent.getItemAtPosition(position);
            if (entity != null && !TextUtils.isEmpty(entity.getRemind()) && entity.getRemind().equals("1")) {
                // Only entries whose remind flag is the string "1" get their remind closed. The
                // adapter's positions exclude the header, so the header count is subtracted before
                // toRawPosition maps the result; with one header, list position 3 becomes adapter
                // position 2 before mapping.
                AutoMenuMod.getInstance().closeRemind(menuAdapter.toRawPosition(position - mAutoMenuListView.getHeaderViewsCount()));
            }
            if (entity != null) {
                // The reported event name is the localized click prefix followed by the entry
                // title.
                CommonMethod.reportEvent(activity, activity.getResources()
                        .getString(R.string.leftslide_click) + entity.getTitle());
                CommonMethod.openTarget(activity, entity.getLink(), entity.getParam(), entity.getType());
            }
        }
    };
    private AutoMenuAdapter                 menuAdapter;
    /**
     * Registered with AutoMenuMod in initView; both the initial load and later updates replace the
     * adapter's whole item list.
     */
    private AutoMenuCallback                autoMenuListener      = new AutoMenuCallback() {
        @Override
        public void onAutoMenuLoaded(ArrayList<AutoMenuEntity> menuArray) {
            menuAdapter.setMenuItems(menuArray);
        }

        @Override
        public void onAutoMenuUpdated(ArrayList<AutoMenuEntity> menuArray) {
            menuAdapter.setMenuItems(menuArray);
        }
    };
    /**
     * Dispatches on the changed key, so only the affected part of the header is redrawn; keys not
     * listed are ignored. It is registered in onCreate, before any view exists, which is why each
     * update method it calls checks isAdded first.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences
            .OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("photo".equals(key)) {
                String photo = CommonMethod.getPhoto();
                if (!TextUtils.isEmpty(photo)) {
                    header_photo.setImageURI(photo);
                } else {
                    header_photo.setImageURI("");
                }
            } else if ("islogin".equals(key) || "nickname".equals(key)|| "username".equals(key)) {
                updateLoginView();
            } else if ("checkin_days".equals(key)) {
                updateSignInRemind();
            } else if ("haveUpdate".equals(key) || "message".equals(key)) {
                updateSettingRemind();
            } else if ("account_message".equals(key)) {
                updateMessageRemind();
            } else if ("user_one_day_read_time_local".equals(key)) {
                updateReadTimeView();
            } else if ("passid".equals(key)) {//passid变化，清除读书时间
                ReadTimeMod.getInstance().clearUserReadTimeRecord();
                updateReadTimeView();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver takes an action string guarded by a broadcast permission, so only senders
        // holding that permission reach it. Registration is skipped when no activity was attached,
        // and onDestroy applies the same check before unregistering.
        receiver = new RefreshReceiver();
        if (activity != null)
            activity.registerReceiver(receiver, new IntentFilter("com.alretec.reader.frgt.shelf.LeftSlidingMenuFragment.RECEIVER"), "com.wtzw.reader.permission.RECEIVE", null);
        // The preference listener and the EventBus subscription last for the whole fragment
        // lifetime, not just while a view exists, and are released only in onDestroy.
        getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.shelf2_left_menu_frgt, container, false);
        // initView must run before updateLoginView, because updateLoginView calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView(rootView);
        updateLoginView();
        View statusBarView = rootView.findViewById(R.id.status_bar_view);
        // The spacer is sized to the status bar height so the menu content starts below it;
        // without an activity its height stays as inflated.
        if (getActivity() != null)
            DensityUtil.setViewHeight(statusBarView, DensityUtil.getStatusBarHeight(getActivity()));
        statusBarView.setBackgroundResource(R.drawable.bg_472f48);
        StatusBarUtil.adaptStatusBar(rootView.findViewById(R.id.status_bar_view));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an asynchronous menu refresh whose result arrives through autoMenuListener, then
        // redraws the header indicators from the current state.
        AutoMenuMod.getInstance().startGetAutoMenuInfoASync();
        updateAllViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter when the view is torn down; initView builds a new adapter if the
        // view is created again.
        if(menuAdapter != null)
            menuAdapter.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when an activity was attached, the same condition onCreate uses for
        // registering the receiver. The adapter is cleared and detached from the list before the
        // registrations are dropped.
        if (activity != null) {
            if(menuAdapter != null) {
                menuAdapter.clear();
            }
            if (mAutoMenuListView != null) {
                mAutoMenuListView.setAdapter(null);
            }
            if (receiver != null)
                activity.unregisterReceiver(receiver);
            getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Every clickable part of the user header routes here. Users who are logged in and not
     * auto-registered open their profile by passid; everyone else goes to login, with the profile
     * screen named as the follow-up target.
     */
    @OnClick({R.id.ll_left_menu_top_my, R.id.header_photo, R.id.tv_left_menu_top_nickname, R.id.tv_left_menu_top_login_remind, R.id
            .tv_left_menu_top_header_arrow})
    public void goMyUserEdit(View view) {
      if(CommonMethod.checkThrottle(500))
            return;
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            CommonMethod.reportEvent(activity, "left_my");
            String passId = String.valueOf(CommonMethod.getPassid());
            CommonMethod.openUserGeneralInfo(activity, passId);
        } else {
            CommonMethod.reportEvent(activity, "left_login");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.user.UserGeneralInfoActivity");
            startIntent(intent);
        }
    }

    @OnClick(R.id.ll_left_menu_top_my_account)
    public void goMyAccount(View view) {
       if(CommonMethod.checkThrottle(500))
            return;
        // Unlike the profile handler, this one treats auto-registered users as logged in and sends
        // them straight to the account screen.
        if (CommonMethod.isLogin()) {
            CommonMethod.reportEvent(activity, "left_myaccount");
            CommonMethod.openMyAccount(activity);
        } else {
            CommonMethod.reportEvent(activity, "left_login");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.user.MyAccountActivity");
            startIntent(intent);
        }
    }

    @OnClick(R.id.tv_left_menu_quickly_recharge)
    public void goRecharge(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        String payUrl = ApiParamUtils.buildActionUrl("payment", "index");
        // The logged-in path appends the parameter suffix to the payment URL. The login path
        // passes the bare URL and sets login_intent_hasExtraParams, with the browser activity as
        // the follow-up target.
        if (CommonMethod.isLogin()) {
            CommonMethod.reportEvent(activity, "left_recharge");
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("url", ApiParamUtils.buildActionUrl("payment", "index") + ApiParamUtils.buildParamSuffix());
            startIntent(intent);
        } else {
            CommonMethod.reportEvent(activity, "left_login");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("url", payUrl);
            intent.putExtra("login_intent_hasExtraParams", true);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
            startIntent(intent);
        }
    }

    @OnClick(R.id.ll_left_menu_top_vip)
    public void goVip(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        // The event is reported before the login check, so both paths log left_vip.
        CommonMethod.reportEvent(activity, "left_vip");
        Intent intent;
        if (CommonMethod.isLogin()) {
            intent = new Intent(activity, VIPPrivilegesActivity.class);
        } else {
            intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.vip.VIPPrivilegesActivity");
        }
        startIntent(intent);

    }

    @OnClick(R.id.ll_left_menu_top_recent_reading)
    public void goRecentReading(View view) {
        if (CommonMethod.checkThrottle(500))
            return;
        CommonMethod.reportEvent(activity, "left_readrecord");
        Intent intent = new Intent(activity, RecordActivity.class);
        // Opens the record screen with the position extra set to 0.
        intent.putExtra("position", 0);
        startIntent(intent);
    }

    @OnClick(R.id.ll_left_menu_top_my_message)
    public void goMyMessage(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        String msgUrl = ApiParamUtils.buildActionUrl("user", "messages");
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            CommonMethod.reportEvent(activity, "left_my_message");
            // The dot is hidden at once and the count stored as 0. If the stored value was not
            // already 0, applying the write also fires preferenceListener for account_message,
            // which calls updateMessageRemind.
            mIVMyMessageRemind.setVisibility(View.GONE);
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt("account_message", 0);
            editor.apply();
            Intent intent = new Intent(activity, BrowserFrgtActivity.class);
            intent.putExtra("url", msgUrl + ApiParamUtils.buildParamSuffix());
            startIntent(intent);
        } else {
            CommonMethod.reportEvent(activity, "left_my_message");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("url", msgUrl);
            intent.putExtra("login_intent_hasExtraParams", true);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
            startIntent(intent);
        }
    }

    @OnClick(R.id.ll_left_menu_top_bind_account)
    public void goBindAccount(View view) {
        // This handler has no throttle check and reports the event before checking login, so every
        // tap is counted.
        CommonMethod.reportEvent(activity, "account_binding");
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            Intent intent = new Intent(activity, AccountBindingActivity.class);
            startIntent(intent);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.user.AccountBindingActivity");
            startIntent(intent);
        }
    }

    /**
     * 签到
     */
    @OnClick(R.id.ll_left_menu_top_sign_in)
    public void goSignIn(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        String signUrl = ApiParamUtils.buildActionUrl("user", "actionQianDao");
        // Sign-in needs only isLogin, so auto-registered users go directly to the sign-in page;
        // the exit and is_from_shelf_banner extras are set only on that path.
        if (CommonMethod.isLogin()) {
            CommonMethod.reportEvent(activity, "left_signin");
            Intent intent = new Intent(activity, BrowserFrgtActivity.class);
            intent.putExtra("url", signUrl + ApiParamUtils.buildParamSuffix());
            intent.putExtra("exit", true);
            intent.putExtra("is_from_shelf_banner", true);
            startIntent(intent);
        } else {
            CommonMethod.reportEvent(activity, "left_signin_login");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("url", signUrl);
            intent.putExtra("login_intent_hasExtraParams", true);
            intent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
            startIntent(intent);
        }
    }

    @OnClick(R.id.ll_left_menu_top_welfare_center)
    public void goWelfareCenter(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        // The remind dot is hidden on tap only when the inner version code is 410 or lower;
        // otherwise its visibility is left to the StatusCode events handled below.
        if(MainApplication.INNER_VERSION_CODE <= 410)
            mIVWelfareCenterRemind.setVisibility(View.GONE);
        CommonMethod.reportEvent(activity, "left_welfare");
        CommonMethod.openTarget(getActivity(), ApiParamUtils.buildActionUrl("collection", "welfareCenter2"),1,0);
    }

    @OnClick(R.id.tv_left_fragment_setting)
    public void goMySetting(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        CommonMethod.reportEvent(activity, "left_setting");
        Intent intent = new Intent(activity, MySettingActivity.class);
        startIntent(intent);
    }

    @OnClick(R.id.tv_left_fragment_eye_protection_mode)
    public void goEyeProtection(View view) {
        if(CommonMethod.checkThrottle(500))
            return;
        CommonMethod.reportEvent(activity, "left_eyeprotect");
        final SharedPreferences sp = getPreferences();
        // Flips the stored flag. With nothing stored, the default false becomes true, so the first
        // tap turns the overlay on; the new value is saved after the overlay has been shown or
        // hidden.
        boolean isEyeProtect = !sp.getBoolean("is_eye_protect", false);
        if (isEyeProtect) {
            EyeProtectManager.getInstance().showOverlays();
        } else {
            EyeProtectManager.getInstance().hideOverlays();
        }
        sp.edit().putBoolean("is_eye_protect", isEyeProtect).apply();
        //针对MIUI特殊处理
        if (EyeProtectManager.needsFloatingWindowPermission()) {
            // The popup appears on every toggle, on or off, while is_eye_protect_setted_in_miui is
            // false; this method reads that flag but never writes it.
            boolean isSettedInMIUI = MainApplication.getSharePrefer().getBoolean("is_eye_protect_setted_in_miui", false);
            if (!isSettedInMIUI) {
                EyeProtectPopup popup = new EyeProtectPopup(activity);
                if (!popup.isShowing()) {
                    popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread for every StatusCode posted while the fragment is
     * registered, from onCreate to onDestroy; delivery is by parameter type, not by method name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWelfareCenterRemindEnvet(StatusCode statusCode) {
        updateWelfareCenterRemind(statusCode);
    }

    private static LeftSlidingMenuFragment instance;

    /**
     * Creates one shared fragment on first use and returns that same object on every later call;
     * the static field keeps it for the life of the process.
     */
    public static LeftSlidingMenuFragment getInstance() {
        if (instance == null)
            instance = new LeftSlidingMenuFragment();
        return instance;
    }

    private void initView(View rootView) {
        // Binding must come first, because every field used below is filled by it.
        ButterKnife.bind(this, rootView);
        AutoMenuMod.getInstance().setOnAutoMenuUpdatedListener(autoMenuListener);
        mAutoMenuListView = (ListView) rootView.findViewById(R.id.auto_menu_list);
        // Empties the container and re-adds the list as its only child. addView throws if the list
        // still has a parent, so this relies on the list sitting directly inside that container.
        mLLListLayout.removeAllViews();
        mLLListLayout.addView(mAutoMenuListView);
        // The header gets full width, its content height and the layout params type that ListView
        // children use. It then becomes the list's first row, so it scrolls together with the menu
        // entries.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mHeaderLayout.setLayoutParams(params);
        mAutoMenuListView.addHeaderView(mHeaderLayout);
        menuAdapter = new AutoMenuAdapter(activity);
        mAutoMenuListView.setAdapter(menuAdapter);
        mAutoMenuListView.setOnItemClickListener(itemClickListener);
        // Runs last because autoMenuListener writes into menuAdapter, which must already exist
        // when the local data arrives.
        AutoMenuMod.getInstance().startGetLocalMenuInfo();
    }

    private SharedPreferences getPreferences() {
        return MainApplication.getSharePrefer();
    }

    public void refreshUserInfo() {
        // Skips the update when the fragment is not added, because getActivity could be null then.
        // Otherwise it posts to the UI thread, so callers on any thread may use it. Nickname wins
        // over username; with neither, the nickname view is left as it is.
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CommonMethod.isLogin()) {
                        String name = getPreferences().getString("username", "");
                        String nickname = getPreferences().getString("nickname", "");
                        if (!TextUtils.isEmpty(nickname))
                            setNickname(nickname);
                        else if (!TextUtils.isEmpty(name))
                            setNickname(name);
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    public void ensureAdded() {
        if (!isAdded()) {
            return;
        }
    }

    /**
     * 更新所有控件显示
     */
    private void updateAllViews() {
        // The welfare-center dot is not redrawn here; it changes only through StatusCode events
        // and its click handler.
        updateReadTimeView();
        updateVipView();
        updateMessageRemind();
        updateBindIcons();
        updateSignInRemind();
        updateSettingRemind();
    }

    /**
     * 更新读书时长
     */
    private void updateReadTimeView() {
        if (isAdded()) {
            if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
                ReadTimeMod.ReadTimeRecord record = ReadTimeMod.getInstance().getUserReadTimeRecord();
                tv_left_menu_top_read_time_remind.setVisibility(View.VISIBLE);
                if (record == null) {
                    tv_left_menu_top_read_time_remind.setText("今日读书0分钟");
                } else {
                    Logger.info(TAG, "updateLocalReadingTimeView：" + record.toString());
                    String info = record.toString();
                    if (!TextUtils.isEmpty(info)) {
                        // The record's text is read as semicolon-separated units, and the last
                        // unit is split on commas. Its first field is a time in seconds, compared
                        // with now in seconds, and its last field is seconds read. A last unit of
                        // today's time followed by ,3900 gives 65 minutes, shown as 1 hour 5
                        // minutes. Exactly 60 minutes stays in minutes, because the test is
                        // strictly greater.
                        String[] unit = info.split(";");
                        String str = unit[unit.length - 1];
                        String[] data = str.split(",");
                        // Only a last unit made entirely of commas gives length 0 here, because
                        // split drops trailing empty strings.
                        if (data.length == 0) {
                            tv_left_menu_top_read_time_remind.setText("今日读书0分钟");
                        } else {
                            boolean isToday = DateUtils2.isSameDay(System.currentTimeMillis() / 1000, Long.parseLong(data[0]));
                            if (isToday) {
                                int min = Integer.parseInt(data[data.length - 1]) / 60;
                                if (min > 60) {
                                    int hour = min / 60;
                                    int remainMin = min % 60;
                                    tv_left_menu_top_read_time_remind.setText("今日读书" + hour + "小时" + remainMin + "分钟");
                                } else {
                                    tv_left_menu_top_read_time_remind.setText("今日读书" + min + "分钟");
                                }
                            } else {
                                tv_left_menu_top_read_time_remind.setText("今日读书0分钟");
                            }
                        }
                    } else {
                        tv_left_menu_top_read_time_remind.setText("今日读书0分钟");
                    }

                }
            } else {
                tv_left_menu_top_read_time_remind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新Vip提示
     */
    private void updateVipView() {
        if (isAdded()) {
            // The VIP remind text is always visible; only its content depends on login and VIP
            // state.
            mTVMyVipRemind.setVisibility(View.VISIBLE);
            if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
                if (CommonMethod.isVip()) {
                    // The expiry is stored in seconds and multiplied by 1000 for the millisecond
                    // formatter, then shown as a yyyy-MM-dd date followed by the expiry suffix.
                    long vipExpireTimeStamp = MainApplication.getSharePrefer().getLong("vip_expire_time", 0);
                    String expireTime = DateUtils2.formatDate("yyyy-MM-dd", vipExpireTimeStamp * 1000) + "到期";
                    mTVMyVipRemind.setText(expireTime);
                } else {
                    mTVMyVipRemind.setText(getResources().getString(R.string.vip_un_open));
                }
            } else {
                mTVMyVipRemind.setText(getResources().getString(R.string.vip_un_open));
            }
        }
    }

    /**
     * 更新绑定图标显示
     */
    private void updateBindIcons() {
        if (isAdded()) {
            // Each binding icon is checked on its own and shows red when bound, gray when not.
            if (CommonMethod.hasBoundPhone()) {
                mIVBindPhone.setBackgroundResource(R.drawable.icon_phone_red);
            } else {
                mIVBindPhone.setBackgroundResource(R.drawable.icon_phone_gray);
            }
            if (CommonMethod.isQqOauthBound()) {
                mIVBindQQ.setBackgroundResource(R.drawable.icon_qq_red);
            } else {
                mIVBindQQ.setBackgroundResource(R.drawable.icon_qq_gray);
            }
            if (CommonMethod.isWeixinOauthBound()) {
                mIVBindWX.setBackgroundResource(R.drawable.icon_wx_red);
            } else {
                mIVBindWX.setBackgroundResource(R.drawable.icon_wx_gray);
            }
        }
    }

    /**
     * 更新我的消息提示
     */
    private void updateMessageRemind() {
        if (isAdded()) {
            if (CommonMethod.hasAccountMessage()) {
                mIVMyMessageRemind.setVisibility(View.VISIBLE);
            } else {
                mIVMyMessageRemind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新签到提示
     */
    public void updateSignInRemind() {
        if (isAdded()) {
            // Both branches make the text visible: the sign-in reminder when one is due, otherwise
            // the consecutive-day count, with the number colored by the color_FF4D4D string
            // resource through HTML markup.
            if (AutoMenuMod.getInstance().isDialySignNeedRemind()) {
                tv_left_menu_top_sign_in_remind.setVisibility(View.VISIBLE);
                tv_left_menu_top_sign_in_remind.setText(getResources().getText(R.string.sign_in_remind));
            } else {
                int checkDays = getPreferences().getInt("checkin_days", 0);
                tv_left_menu_top_sign_in_remind.setVisibility(View.VISIBLE);
                tv_left_menu_top_sign_in_remind.setText(Html.fromHtml("已连续签到<font color='" + getString(R.string.color_FF4D4D) + "'>" + checkDays + "</font>天"));
            }
        }
    }

    /**
     * 更新福利中心提示
     */
    private void updateWelfareCenterRemind(StatusCode statusCode) {
        if (isAdded()) {
            // Code 40001 shows the dot and 40002 hides it; any other code leaves the current
            // visibility unchanged.
            int code = statusCode.getCode();
            if (code == 40001) {
                mIVWelfareCenterRemind.setVisibility(View.VISIBLE);
            } else if (code == 40002) {
                mIVWelfareCenterRemind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新设置提示
     */
    private void updateSettingRemind() {
        if (isAdded()) {
            // One dot covers both an available update and a new message.
            if (CommonMethod.hasUpdate() || CommonMethod.hasNewMessage()) {
                tv_left_fragment_setting_remind.setVisibility(View.VISIBLE);
            } else {
                tv_left_fragment_setting_remind.setVisibility(View.GONE);
            }
        }
    }

    public void updateLoginView() {
        if (isAdded()) {
            if (CommonMethod.isLogin()) {
                SharedPreferences sp = getPreferences();
                // Auto-registered users count as logged in, but they still see the login reminder
                // and get an empty photo URI instead of their stored photo.
                if (CommonMethod.isAutoRegister()) {
                    tv_left_menu_top_login_remind.setVisibility(View.VISIBLE);
                } else {
                    tv_left_menu_top_login_remind.setVisibility(View.GONE);
                }
                String photo = sp.getString("photo", "");
                int passid = sp.getInt("passid", 0);
                String username = sp.getString("username", "");
                String nickname = sp.getString("nickname", "");
                if (TextUtils.isEmpty(nickname)) {
                    nickname = username;
                }
                if (!CommonMethod.isAutoRegister()) {
                    // A photo is applied only when both a URL and a nonzero passid are stored;
                    // otherwise the image shown before stays.
                    if (!TextUtils.isEmpty(photo) && passid != 0) {
                        header_photo.setImageURI(photo);
                    }
                } else {
                    header_photo.setImageURI("");
                }
                if (!TextUtils.isEmpty(nickname))
                    setNickname(nickname);
                else if (!TextUtils.isEmpty(username))
                    setNickname(username);
            } else {
                tv_left_menu_top_nickname.setVisibility(View.GONE);
                tv_left_menu_top_login_remind.setVisibility(View.VISIBLE);
            }
            // Runs on both branches, so the menu rows redraw after any login change; it needs the
            // menuAdapter that initView creates.
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void setNickname(final String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            Drawable drawable;
            // A vip_status of 1 picks the opened-VIP icon; any other value, including the default
            // 0, picks the other icon. Bounds are set to the intrinsic size because an image span
            // draws the drawable within its bounds.
            if (getPreferences().getInt("vip_status", 0) == 1) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.vip_small_icon_vip_opened);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.vip_small_icon_no_vip);
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            final Drawable iconDrawable = drawable;
            // Tapping the icon span opens the VIP privileges screen, behind the same 500 ms
            // throttle call the click handlers use.
            final ClickableImageSpan clickSpan = new ClickableImageSpan(drawable, 1) {
                @Override
                public void onSpanClicked(View view) {
                    if(CommonMethod.checkThrottle(500))
                        return;
                    Intent intent = new Intent(getActivity(), VIPPrivilegesActivity.class);
                    startActivity(intent);
                }
            };
            tv_left_menu_top_nickname.setVisibility(View.VISIBLE);
            ClickableImageSpan.attachTo(tv_left_menu_top_nickname);

            // The text is built inside a layout listener because the view's measured width is
            // known only after layout. Each call to setNickname adds one more listener to the same
            // view.
            tv_left_menu_top_nickname.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    Paint paint = tv_left_menu_top_nickname.getPaint();
                    int maxWidth = tv_left_menu_top_nickname.getMeasuredWidth();
                    SpannableString spn;
                    // 昵称过长时截断显示
                    if ((int) paint.measureText(nickname) + iconDrawable.getIntrinsicWidth() > maxWidth && nickname.length() > 8) {
                        spn = new SpannableString(nickname.substring(0, 7) + "...  ");
                        spn.setSpan(clickSpan, spn.length() - 1, spn.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tv_left_menu_top_nickname.setText(spn);
                    } else {
                        // Otherwise the full name gets two trailing spaces: the first stays as a
                        // gap, and the last is covered by the icon span.
                        spn = new SpannableString(nickname + "  ");
                        spn.setSpan(clickSpan, spn.length() - 1, spn.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tv_left_menu_top_nickname.setText(spn);
                    }
                }
            });
        }
    }

    private void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager by reflection on
            // detach, so a later attach of this same instance starts with a fresh one. If the
            // field cannot be found or set, the error is rethrown unchecked and the detach fails
            // with it.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registered in onCreate; turns each broadcast's what extra into a message for handler.
     */
    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing what extra defaults to 0, which MenuHandler ignores.
                int what = intent.getIntExtra("what", 0);
                if (handler != null)
                    handler.sendMessage(handler.obtainMessage(what));
            }
        }
    }

    /**
     * Returns the handler that RefreshReceiver posts to; a message with what 2014006 sent to it
     * refreshes the login header.
     */
    public Handler getHandler() {
        return handler;
    }

    private static class MenuHandler extends Handler {

        /**
         * Weak, so queued messages do not keep the fragment alive; once the fragment is collected,
         * a message does nothing.
         */
        private WeakReference<LeftSlidingMenuFragment> fragmentRef;

        private MenuHandler(LeftSlidingMenuFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LeftSlidingMenuFragment fragment = fragmentRef.get();
            if (fragment != null)
                switch (msg.what) {
                    case 2014006:
                        fragment.updateLoginView();
                        break;
                }
        }
    }
}
