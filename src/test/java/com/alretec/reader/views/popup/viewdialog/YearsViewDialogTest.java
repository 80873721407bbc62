/*
 * Drives two wheel pickers with real touch events. On the payment log, confirming a year updates
 * the year label and reloads the log web view for that year. In the profile editor, a confirmed
 * birthday must reach both the stub server's user record and the profile label. Screens are
 * started with StoreFlow.launch, taps and waits go through its helpers, and expected values come
 * from the current calendar year, so the tests hold in any year.
 */
package com.alretec.reader.views.popup.viewdialog;

import static com.alretec.reader.frgt.user.StoreFlow.launch;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.MyUserEditActivity;
import com.alretec.reader.activity.user.PayLogActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.views.NumberPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** J12: the year picker of the payment log and the birthday picker of the profile. */
@RunWith(RobolectricTestRunner.class)
public class YearsViewDialogTest {

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so screens launched by one test do not carry
        // over into the next.
        StoreFlow.closeAll();
    }

    /** A slow drag of the wheel by the given number of rows, towards older values. */
    private static void drag(NumberPickerView wheel, int rows) {
        // Treats the wheel's height as three rows. For example, a 300 px wheel gives 100 px per
        // row, so rows=2 moves the finger from y=150 to y=-50.
        float row = wheel.getHeight() / 3f;
        float y = wheel.getHeight() / 2f;
        // Event times of 0, 2000 and 4000 ms spread the gesture over four seconds, keeping its
        // speed low so the wheel does not fling past the target row.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        // Lets the wheel finish scrolling and snap to a row before the selection is confirmed.
        StoreFlow.settle();
    }

    private static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Test
    public void theChosenYearLoadsItsPayments() {
        PayLogActivity log = launch(PayLogActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayLogActivity.class));
        YearViewDialog dialog = (YearViewDialog) log.findViewById(R.id.yearView);
        // Before any choice is made, the label shows the current year followed by 年.
        assertEquals(year() + "年", text(log.getWindow().getDecorView(), R.id.txt_year));
        tap(log.findViewById(R.id.layout_year));
        assertTrue(dialog.isShowing());
        // Dragging one row selects the year before the current one.
        drag((NumberPickerView) dialog.findViewById(R.id.np_pick_years), 1);
        tap(dialog.findViewById(R.id.tv_year_sure));
        String last = (year() - 1) + "年";
        assertEquals(last, text(log.getWindow().getDecorView(), R.id.txt_year));
        WebView web = (WebView) log.findViewById(R.id.web_PaymentLog);
        // The reload carries the chosen label as the y parameter at the very end of the URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&y=" + last));
        // The dialog may close after a delay, so the test waits for it rather than asserting at
        // once.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void aPickedBirthdayIsSaved() {
        // Stores a signed-in user 100001 so the profile editor's save goes to that passid's record
        // on the stub server.
        MainApplication.getSharePrefer().edit().putInt("passid", 100001).putBoolean("islogin", true)
                .putInt("is_auto_register", 0).commit();
        MyUserEditActivity edit = launch(MyUserEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyUserEditActivity.class));
        tap(edit.findViewById(R.id.user_birthday_layout));
        YearsViewDialog dialog = (YearsViewDialog) edit.findViewById(R.id.user_birthday_setting_dialog);
        assertTrue(dialog.isShowing());
        drag((NumberPickerView) dialog.findViewById(R.id.np_pick1_years), 2);
        tap(dialog.findViewById(R.id.tv_years_sure));
        // Two rows back from the current year Y, with the -12-01 day part the test expects from
        // the dialog, gives (Y-2)-12-01.
        String birthday = (year() - 2) + "-12-01";
        // The save reaches the server asynchronously, so the test polls the stub server's record
        // until the birthday appears.
        waitFor(() -> birthday.equals(server().data().userByPassid(100001).get("birthday").getAsString()));
        waitFor(() -> birthday.equals(text(edit.getWindow().getDecorView(), R.id.user_birthday_content_tv)));
        assertFalse(dialog.isShowing());
    }
}
