/*
 * Follows a font from the reader's settings through to its use. The reader starts the font screen
 * for a result with request code 999. The font list is laid out by hand so that its first row's
 * button can be read, used to download the font, then used to apply it. The result is handed back
 * to the reader as the screen finishes, and the test server must record no failures along the way.
 */
package com.alretec.reader.activity.read;

import static org.geometerplus.android.fbreader.ReaderRobot.book;
import static org.geometerplus.android.fbreader.ReaderRobot.idle;
import static org.geometerplus.android.fbreader.ReaderRobot.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.models.CustomFontManager;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.geometerplus.android.fbreader.ReaderRobot;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The fonts of the reading settings: listed from the server, downloaded, then used by the reader. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingActivityTest {

    private final ReaderRobot robot = new ReaderRobot();

    @After
    public void tearDown() {
        robot.close();
    }

    @Test
    public void fontIsDownloadedAndTakenIntoUse() {
        robot.open(book(1001, "0"), "action.fromShelf");
        robot.tapMenu();
        robot.click(R.id.st_option_tv);
        robot.click(R.id.font_setting);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(robot.reader).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        Intent intent = started.intent;
        FontSettingActivity screen = Robolectric.buildActivity(FontSettingActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.font_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no view holders until it is measured and laid out, so the list is
        // given a 480 by 800 frame.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals("下载", button(list).getText().toString());
        button(list).performClick();
        // The download has ended when the button turns to its use label.
        idleUntil(() -> "启用".equals(button(list).getText().toString()));
        String path = CustomFontManager.getInstance().getFontDir() + "吕底亚体.ttf";
        // The downloaded file must be larger than 1 KiB.
        assertTrue(new File(path).length() > 1024);

        button(list).performClick();
        idle(0);
        // Using the font shows a success toast and makes it the current font.
        assertEquals("字体设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(path, CustomFontManager.getInstance().getCurrentFontPath());
        screen.finish();
        // Hands the reader the result it waits for on return.
        shadowOf(robot.reader).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        assertTrue(TestTinkerApplication.server().failures().isEmpty());
    }

    /**
     * Returns row 0's button, laying the list out again when a rebind has left no holder at
     * position 0.
     */
    private static TextView button(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        if (holder == null) {
            list.layout(0, 0, 480, 800);
            holder = list.findViewHolderForAdapterPosition(0);
        }
        return holder.itemView.findViewById(R.id.font_item_btn);
    }
}
