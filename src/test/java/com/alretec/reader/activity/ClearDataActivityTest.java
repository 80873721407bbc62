/*
 * Checks the settings screen that empties the reading shelf. A book is first put on the shelf,
 * which is kept in the shared BookInfoMod singleton, so its state carries from the first screen
 * into the second. The first screen confirms with no row checked. The second checks row 0 and then
 * confirms.
 */
package com.alretec.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The manage-space screen of the system's app settings: it empties the shelf's data on request. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {

    @Test
    public void onlyACheckedRowClearsTheShelfData() {
        BaseBook book = new BaseBook();
        book.setId(1001);
        book.setBookType("0");
        book.setTitle("青石街的灯");
        BookInfoMod.getInstance().addBookToShelf(book, false);

        // With nothing checked, confirming still closes the screen, but the one book stays on the
        // shelf.
        ClearDataActivity unchecked = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        unchecked.findViewById(R.id.btnSure).performClick();
        assertTrue(unchecked.isFinishing());
        assertEquals(1, BookInfoMod.getInstance().getShelfInfos().size());

        ClearDataActivity screen = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.rvSpaceSetting);
        // The row view is built through the adapter so that performItemClick has a view to pass;
        // this checks row 0, the only row used.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        screen.findViewById(R.id.btnSure).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, BookInfoMod.getInstance().getShelfInfos().size());
        // The "shelfinfo" preference is rewritten as an empty string rather than removed; a
        // removed key would return the null default and fail this check.
        assertEquals("", MainApplication.getSharePrefer().getString("shelfinfo", null));
    }
}
