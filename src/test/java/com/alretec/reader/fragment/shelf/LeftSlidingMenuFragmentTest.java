/*
 * Opens MainActivity under Robolectric, drives the left menu's entries and checks which screen
 * each click starts and which indicators the menu shows. Logged out, the entries that need an
 * account start LoginActivity with the real target in login_intent_target; signed in, the same
 * entries open their screens directly. Indicators are checked against account fields set on the
 * stub server, preference writes, EventBus status events and the menu's broadcast. click resets
 * the last call time and idles the main looper, and the started intent is then read from the
 * application shadow, so each check sees the latest click.
 */
package com.alretec.reader.fragment.shelf;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.SignedIn;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.PayActivity;
import com.alretec.reader.activity.record.RecordActivity;
import com.alretec.reader.activity.user.AccountBindingActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.MyAccountActivity;
import com.alretec.reader.activity.user.MySettingActivity;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.entities.AutoMenuEntity;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The left menu of the main screen: its entries, with and without login, and its indicators. */
@RunWith(RobolectricTestRunner.class)
public class LeftSlidingMenuFragmentTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set by open(); tearDown calls it, so every test must call open before it ends.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = MainApplication.getSharePrefer();
        // Written before MainActivity opens, so the first-recommend flag is already false at
        // startup.
        prefs.edit().putBoolean("is_first_recommend", false).commit();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void loggedOutEntriesAskForLoginWithTheirTarget() {
        open();
        assertEquals(View.VISIBLE, view(R.id.tv_left_menu_top_login_remind).getVisibility());
        assertLogin(R.id.ll_left_menu_top_my, UserGeneralInfoActivity.class.getName());
        assertLogin(R.id.ll_left_menu_top_my_account, MyAccountActivity.class.getName());
        assertLogin(R.id.ll_left_menu_top_vip, VIPPrivilegesActivity.class.getName());
        assertLogin(R.id.ll_left_menu_top_bind_account, AccountBindingActivity.class.getName());
        // The recharge entry also passes its URL and a flag that extra parameters travel through
        // the login.
        Intent recharge = assertLogin(R.id.tv_left_menu_quickly_recharge, BrowserFrgtActivity.class.getName());
        assertTrue(recharge.getStringExtra("url").endsWith("c=payment&a=index"));
        assertTrue(recharge.getBooleanExtra("login_intent_hasExtraParams", false));
        assertTrue(assertLogin(R.id.ll_left_menu_top_sign_in, BrowserFrgtActivity.class.getName())
                .getStringExtra("url").endsWith("c=user&a=actionQianDao"));
        assertTrue(assertLogin(R.id.ll_left_menu_top_my_message, BrowserFrgtActivity.class.getName())
                .getStringExtra("url").endsWith("c=user&a=messages"));
        assertTrue(assertLogin(R.id.ll_left_menu_top_welfare_center, BrowserFrgtActivity.class.getName())
                .getStringExtra("url").endsWith("c=collection&a=welfareCenter2"));

        // these need no login
        assertEquals(0, click(R.id.ll_left_menu_top_recent_reading, RecordActivity.class).getIntExtra("position", -1));
        click(R.id.tv_left_fragment_setting, MySettingActivity.class);
        // The eye-protection entry toggles both the preference and one application-overlay window;
        // a second click removes the overlay again.
        click(R.id.tv_left_fragment_eye_protection_mode);
        assertTrue(prefs.getBoolean("is_eye_protect", false));
        assertEquals(1, overlays());
        click(R.id.tv_left_fragment_eye_protection_mode);
        assertFalse(prefs.getBoolean("is_eye_protect", true));
        assertEquals(0, overlays());
    }

    @Test
    public void signedInEntriesOpenTheirScreensAndIndicatorsFollowTheAccount() {
        // The account is changed on the stub server before signing in: VIP status with a later
        // expiry time, two account messages and one message.
        JsonObject u = server().data().userByPassid(100001);
        u.addProperty("vip_status", 1);
        u.addProperty("vip_expire_time", 1893456000L); // 2030-01-01
        u.addProperty("account_message", 2);
        u.addProperty("message", 1);
        SignedIn.as(u);
        // A stored phone makes the phone-binding icon red, while the other binding icon stays
        // gray.
        prefs.edit().putString("usercenter_phone", "13800000001").commit();
        open();

        assertEquals(View.GONE, view(R.id.tv_left_menu_top_login_remind).getVisibility());
        assertTrue(((TextView) view(R.id.tv_left_menu_top_vip_remind)).getText().toString().endsWith("到期"));
        assertEquals("今日读书0分钟", ((TextView) view(R.id.tv_left_menu_top_read_time_remind)).getText().toString());
        assertEquals(R.drawable.icon_phone_red, shadowOf(view(R.id.iv_bind_phone).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_qq_gray, shadowOf(view(R.id.iv_bind_qq).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.tv_left_fragment_setting_remind).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_left_menu_top_my_message_remind).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_left_menu_top_nickname).getVisibility());
        TextView signIn = (TextView) view(R.id.tv_left_menu_top_sign_in_remind);
        assertEquals("今日未签到", signIn.getText().toString());
        // signing in (on the sign-in page) shows the streak instead
        prefs.edit().putInt("checkin", 1).putInt("checkin_days", 4).commit();
        assertEquals("已连续签到4天", signIn.getText().toString());

        // The profile entry passes the signed-in passid.
        assertEquals("100001", click(R.id.ll_left_menu_top_my, UserGeneralInfoActivity.class).getStringExtra("bbs_query_info_passid"));
        click(R.id.ll_left_menu_top_my_account, MyAccountActivity.class);
        click(R.id.ll_left_menu_top_vip, VIPPrivilegesActivity.class);
        click(R.id.ll_left_menu_top_bind_account, AccountBindingActivity.class);
        // Signed in, recharge opens PayActivity, and each URL carries further query parameters
        // after its action, hence contains with a trailing "&" rather than endsWith.
        assertTrue(click(R.id.tv_left_menu_quickly_recharge, PayActivity.class).getStringExtra("url").contains("c=payment&a=index&"));
        assertTrue(click(R.id.ll_left_menu_top_sign_in, BrowserFrgtActivity.class).getStringExtra("url").contains("c=user&a=actionQianDao&"));
        assertTrue(click(R.id.ll_left_menu_top_my_message, BrowserFrgtActivity.class).getStringExtra("url").contains("c=user&a=messages&"));
        // opening the messages clears their dot
        assertEquals(View.GONE, view(R.id.iv_left_menu_top_my_message_remind).getVisibility());
        // The count is reset in the preferences too, not only the dot hidden.
        assertEquals(0, prefs.getInt("account_message", -1));

        // the welfare dot follows the task status events
        View welfareDot = view(R.id.iv_left_menu_top_welfare_center_remind);
        // CODE_40001 shows the welfare dot and CODE_40002 hides it again.
        EventBus.getDefault().post(new StatusCode(StatusCode.CODE_40001));
        assertEquals(View.VISIBLE, welfareDot.getVisibility());
        EventBus.getDefault().post(new StatusCode(StatusCode.CODE_40002));
        assertEquals(View.GONE, welfareDot.getVisibility());

        // a new login elsewhere (the pref listener) updates the name and the login hint
        prefs.edit().putInt("is_auto_register", 1).putString("nickname", "换了名字").commit();
        // The broadcast with what 2014006 makes the menu read the account again; with
        // is_auto_register at 1, the login hint shows once more.
        main.sendBroadcast(new Intent("com.alretec.reader.frgt.shelf.LeftSlidingMenuFragment.RECEIVER").putExtra("what", 2014006));
        // The broadcast reaches its receiver through the main looper, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.tv_left_menu_top_login_remind).getVisibility());
    }

    @Test
    public void theServersMenuItemsAreListedAndOpenTheirTarget() {
        open();
        ListView list = (ListView) view(R.id.auto_menu_list);
        // the header, then the two items of the server's menu
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(RecordActivity.class.getName(), clickItem(list, "阅读记录").getComponent().getClassName());
        // a page that needs a real account asks for login first
        Intent welfare = clickItem(list, "福利中心");
        assertEquals(LoginActivity.class.getName(), welfare.getComponent().getClassName());
        // The welfare URL is carried through to LoginActivity.
        assertTrue(welfare.getStringExtra("url").endsWith("c=collection&a=welfareCenter2"));
    }

    /**
     * Finds the item by title, clicks it by position with no view, and returns the activity that
     * click started; an unknown title fails the test.
     */
    private Intent clickItem(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AutoMenuEntity && title.equals(((AutoMenuEntity) item).getTitle())) {
                CommonMethod.resetLastCallTime();
                list.performItemClick(null, i, 0);
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private void open() {
        // setup() takes the activity through create, start and resume; idling then runs the work
        // it posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay windows (the eye protection's) the app shows. */
    public static int overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            n += ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY ? 1 : 0;
        }
        return n;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Clicks the view and idles the main looper, so the click's posted work has run before the
     * caller checks.
     */
    private void click(int id) {
        CommonMethod.resetLastCallTime();
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the click started the given screen, and returns its intent for the extras.
     */
    private Intent click(int id, Class<?> screen) {
        click(id);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Asserts the click went to LoginActivity with the given class name as its target, and returns
     * that intent.
     */
    private Intent assertLogin(int id, String target) {
        Intent next = click(id, LoginActivity.class);
        assertEquals(target, next.getStringExtra("login_intent_target"));
        return next;
    }
}
