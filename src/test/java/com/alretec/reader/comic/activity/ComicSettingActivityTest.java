/*
 * Tests open the comic reader on chapter 1 of COMIC and then its settings screen through the
 * reader's setting button. The reader is held in a field, so every openSettings call in one test
 * returns to the same reader. close sends back, checks result 1001 and hands that result to the
 * reader, because Robolectric does not deliver results between activities by itself. The tests
 * check the reader's page orientation, the system screen-off timeout, the shelf record's auto-buy
 * flag, and the chapter content request.
 */
package com.alretec.reader.comic.activity;

import static com.alretec.reader.comic.ComicFlow.COMIC;
import static com.alretec.reader.comic.ComicFlow.closeAll;
import static com.alretec.reader.comic.ComicFlow.host;
import static com.alretec.reader.comic.ComicFlow.idle;
import static com.alretec.reader.comic.ComicFlow.lastParam;
import static com.alretec.reader.comic.ComicFlow.next;
import static com.alretec.reader.comic.ComicFlow.tap;
import static com.alretec.reader.comic.ComicFlow.texts;
import static com.alretec.reader.comic.ComicFlow.waitFor;
import static com.alretec.reader.comic.ComicFlow.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's settings (turn mode, screen-off time, auto-buy of the next chapter) as the reader's
 * setting button opens them, and what the reader does with them when they close.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicSettingActivityTest {

    /**
     * Null until the first openSettings call; JUnit makes a new instance per test, so each test
     * gets its own reader.
     */
    private ComicActivity reader;

    @Before
    public void setUp() {
        wifi();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private ComicSettingActivity openSettings() {
        if (reader == null) {
            Activity shelf = host();
            CommonMethod.openComicWithChapter(shelf, COMIC, "1");
            reader = next(shelf, ComicActivity.class);
            // Waits until the adapter holds the chapter's two pages.
            waitFor(() -> ((RecyclerView) reader.findViewById(R.id.rv_comic_pages)).getAdapter().getItemCount() == 2);
        }
        tap(reader.findViewById(R.id.bt_comic_setting));
        return next(reader, ComicSettingActivity.class);
    }

    /** Back closes the settings with result 1001, which the reader gets. */
    private void close(ComicSettingActivity settings) {
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(1001, shadowOf(settings).getResultCode());
        // The request intent the reader recorded; receiveResult needs it to match the result to
        // the reader's request.
        Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
        shadowOf(reader).receiveResult(request, 1001, null);
        // idle lets the reader apply the result.
        idle();
    }

    private int orientation() {
        return ((LinearLayoutManager) ((RecyclerView) reader.findViewById(R.id.rv_comic_pages)).getLayoutManager()).getOrientation();
    }

    @Test
    public void turnModeAndScreenOffTimeAreKeptAndTheReaderFollowsThem() throws Exception {
        ComicSettingActivity settings = openSettings();
        assertTrue(texts(settings).containsAll(java.util.Arrays.asList("设置", "翻页模式", "关屏时间", "系统默认")));
        // The default state has turn_mode_changetolr_btn selected and the pages laid out
        // vertically.
        assertTrue(settings.findViewById(R.id.turn_mode_changetolr_btn).isSelected());
        assertEquals(LinearLayoutManager.VERTICAL, orientation());

        tap(settings.findViewById(R.id.turn_mode_rlv));
        assertTrue(settings.findViewById(R.id.comic_setting_turnmode_pop_rlv).isShown());
        tap(settings.findViewById(R.id.turn_mode_left_right_ly));
        assertTrue(settings.findViewById(R.id.turn_mode_changetotb_btn).isSelected());
        assertFalse(settings.findViewById(R.id.turn_mode_changetolr_btn).isSelected());
        // Choosing an option also closes the turn-mode popup.
        assertFalse(settings.findViewById(R.id.comic_setting_turnmode_pop_rlv).isShown());

        tap(settings.findViewById(R.id.screen_close_rlv));
        tap(settings.findViewById(R.id.five_min_ly));
        assertTrue(texts(settings).contains("5分钟"));
        // 5 × 60 × 1000 = 300000 ms is written to the system setting.
        assertEquals(5 * 60 * 1000, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        close(settings);
        // The reader changes its orientation only after the result is delivered by close.
        assertEquals(LinearLayoutManager.HORIZONTAL, orientation());

        // both are kept for the next visit; in landscape only scrolling is offered
        RuntimeEnvironment.setQualifiers("+land");
        settings = openSettings();
        assertTrue(texts(settings).contains("5分钟"));
        assertTrue(settings.findViewById(R.id.five_min_btn).isSelected());
        tap(settings.findViewById(R.id.turn_mode_rlv));
        // Up-down is chosen first; the left-right choice that follows is refused with a toast, and
        // turn_mode_changetolr_btn stays selected.
        tap(settings.findViewById(R.id.turn_mode_up_down_ly));
        tap(settings.findViewById(R.id.turn_mode_rlv));
        tap(settings.findViewById(R.id.turn_mode_left_right_ly));
        assertEquals("横屏模式下只支持上下翻页", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.turn_mode_changetolr_btn).isSelected());
        close(settings);
        assertEquals(LinearLayoutManager.VERTICAL, orientation());
    }

    @Test
    public void autoBuyOfAComicOnTheShelfIsSavedAndUsedByTheReader() {
        BaseBook comic = new BaseBook();
        comic.setId(COMIC);
        comic.setTitle("纸飞机");
        comic.setBookType("4");
        // Auto-buy is stored in the shelf record, which is looked up by id and book type "4", so
        // the comic is added to the shelf first.
        BookInfoMod.getInstance().addBookToShelf(comic, BookInfoMod.TypeOfAddBook.Manual);

        ComicSettingActivity settings = openSettings();
        SwitchButton autoBuy = (SwitchButton) settings.findViewById(R.id.auto_buy_next_btn);
        assertFalse(autoBuy.isChecked());
        tap(settings.findViewById(R.id.auto_buy_next_rlv));
        assertTrue(autoBuy.isChecked());
        // The flag is stored as the string "1".
        assertEquals("1", BookInfoMod.getInstance().getBookInfo(COMIC, "4").getIsAutoBuyNext());
        close(settings);

        tap(reader.findViewById(R.id.bt_comic_next));
        // Waits for the content request for chapter 2 and then checks that it was sent with do_buy
        // "1".
        waitFor(() -> "2".equals(lastParam("apiChapterContent").get("chapter_id").getAsString()));
        assertEquals("1", lastParam("apiChapterContent").get("do_buy").getAsString());

        settings = openSettings();
        autoBuy = (SwitchButton) settings.findViewById(R.id.auto_buy_next_btn);
        // The reopened settings screen reads the saved flag, so the switch starts checked.
        assertTrue(autoBuy.isChecked());
        tap(settings.findViewById(R.id.auto_buy_next_rlv));
        // Turning the switch off stores "0".
        assertEquals("0", BookInfoMod.getInstance().getBookInfo(COMIC, "4").getIsAutoBuyNext());
    }
}
