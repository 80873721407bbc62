package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.login.AutoLoginHelper;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the reading screen for the reader's tests as a user does: starts it with the intent the
 * open paths build, taps the page, clicks the panels' buttons and waits for the stub server.
 */
public class ReaderRobot {

    public ActivityController<FBReader> controller;
    public FBReader reader;

    /** A device with a card and a user who lets the reader change system settings (brightness). */
    public ReaderRobot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card reports 1000 blocks, 800 free and available, so free-space checks find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        // the app keeps its folders in statics made by the first test: chapters of earlier tests go
        delete(new File(AppConstants.BASE_DIR, "wtzwReader"));
    }

    /**
     * Children go first, as a folder must be empty to delete; listFiles is null for a plain file
     * or a missing path, so neither fails.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    /** A book of books.json as the store's screens fill a BaseBook. */
    public static BaseBook book(int id, String type) {
        // Gson gives null for a key missing from the server's entry, and the getAs call then
        // throws.
        JsonObject data = TestTinkerApplication.server().data().book(id);
        BaseBook book = new BaseBook();
        book.setId(id);
        book.setBookType(type);
        book.setTitle(data.get("title").getAsString());
        book.setAuthor(data.get("author").getAsString());
        book.setUrl_id(data.get("url_id").getAsInt());
        book.setOver(data.get("over").getAsString());
        return book;
    }

    /**
     * A local book as the shelf keeps an imported file (type "1"), its text in a UTF-8 file: a UTF-8
     * file says so by its mark; without one the reader takes it as GBK.
     */
    public static BaseBook localBook(String title, String text) throws IOException {
        File file = new File(AppConstants.BASE_DIR, "wtzwReader/" + title + ".txt");
        // The constructor and close delete this folder, so it is made again each time.
        file.getParentFile().mkdirs();
        // U+FEFF becomes the three bytes EF BB BF at the file's start.
        Files.write(file.toPath(), ("\uFEFF" + text).getBytes(StandardCharsets.UTF_8));
        BaseBook book = new BaseBook();
        book.setId(1);
        book.setBookType("1");
        book.setTitle(title);
        book.setBookPath(file.getPath());
        return book;
    }

    /** The user the app registers itself as (as its start does), given this balance on the server. */
    public static JsonObject signIn(int balance) {
        // Registration runs on the looper; a passid other than 0 shows it has finished.
        new AutoLoginHelper().start();
        idleUntil(() -> MainApplication.getSharePrefer().getInt("passid", 0) != 0);
        JsonObject user = TestTinkerApplication.server().data()
                .userByPassid(MainApplication.getSharePrefer().getInt("passid", 0));
        assertNotNull(user);
        user.addProperty("currency_total", balance);
        return user;
    }

    /** Starts the reader and waits until it shows a chapter. */
    public ReaderRobot open(BaseBook book, String action) {
        start(book, action);
        idleUntil(() -> !app().modelInfoIsEmpty(FBReaderApp.MODEL_INDEX.Model));
        return this;
    }

    /** Starts the reader as the open paths do: extra "book", the path's action. */
    public ReaderRobot start(BaseBook book, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBReader.class);
        intent.putExtra("book", book);
        intent.setAction(action);
        // setup runs create, start and resume; the chapter may still be loading afterwards.
        controller = Robolectric.buildActivity(FBReader.class, intent).setup();
        reader = controller.get();
        return this;
    }

    /**
     * Closes the reader (the engine's application outlives it, as in the app's process) and takes
     * the chapters away again, for the tests that come next.
     */
    public void close() {
        // controller is null if start never ran; a reader already destroyed is not paused again.
        if (controller != null && !reader.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        delete(new File(AppConstants.BASE_DIR, "wtzwReader"));
    }

    public FBReaderApp app() {
        return reader.getFBReaderApp();
    }

    public String text() {
        return app().BookTextView.getText().trim();
    }

    public String chapterId() {
        return app().modelInfoIsEmpty(FBReaderApp.MODEL_INDEX.Model) ? null : app().Model.getBookReader2FB().getChapterId();
    }

    /** The id of the panel showing, or null. */
    public String panel() {
        return app().getActivePopup() == null ? null : app().getActivePopup().getId();
    }

    public void waitForPanel(String id) {
        idleUntil(() -> id.equals(panel()));
        assertShowing(id);
    }

    public void assertShowing(String id) {
        assertEquals(id, panel());
        // The id alone passes while the window is hidden; a popup that is not a ButtonsPopupPanel
        // fails the cast.
        assertEquals(View.VISIBLE, ((ButtonsPopupPanel) app().getActivePopup()).myWindow.getVisibility());
    }

    public void tapMenu() {
        if (app().isPopupShowing()) {
            // a touch beside the panel closes it
            app().hideActivePopup();
            idle(600);
        }
        tap(0.5f);
        assertShowing(MenuPopup.ID);
    }

    /** A tap on the page at this fraction of its width. */
    public void tap(float x) {
        View page = (View) reader.getViewWidget();
        long now = SystemClock.uptimeMillis();
        // A width of 0 before layout counts as 1; at 1080 wide, x 0.5 gives 540.
        float px = Math.max(1, page.getWidth()) * x;
        // Down and up at one time make a tap, 10 px from the top.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, 10, 0));
        idle(0);
    }

    /** A view of the panel showing, else of the screen. */
    public <T extends View> T view(int id) {
        View view = null;
        ButtonsPopupPanel active = (ButtonsPopupPanel) app().getActivePopup();
        if (active != null && active.myWindow != null) {
            view = active.myWindow.findViewById(id);
        }
        if (view == null) {
            view = reader.findViewById(id);
        }
        // The message is built even when the view is found, so id must name a resource.
        assertNotNull("no view " + reader.getResources().getResourceEntryName(id), view);
        @SuppressWarnings("unchecked") T t = (T) view;
        return t;
    }

    public String textOf(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks a view of the panel showing, then lets the panel's delayed action run. */
    public void click(int id) {
        View view = view(id);
        // the buttons ignore a second tap within half a second of the wall clock
        CommonMethod.resetLastCallTime();
        // performClick is false when the view has no click listener.
        assertTrue(view.performClick());
        idle(600);
    }

    /** Opens the menu's "more" list and picks an entry. */
    public void menuItem(String title) {
        tapMenu();
        click(R.id.bar_more_tv);
        ListView list = view(R.id.more_menu_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh with no view to reuse; the position doubles as the item id.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.item_menu_text)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle(600);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The activity the reader started last. */
    public Intent nextStarted() {
        // Robolectric takes the intent off its queue, so each start can be read once.
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    public static void idle(long millis) {
        // The main looper's clock moves on by millis and everything due by then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idleUntil(BooleanSupplier condition) {
        try {
            TestTinkerApplication.idleUntil(condition);
        } catch (AssertionError e) {
            // Adds the stub server's requests and the last toast to the failure.
            throw new AssertionError(e.getMessage() + "; requests " + TestTinkerApplication.server().requests()
                    + "; last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}
