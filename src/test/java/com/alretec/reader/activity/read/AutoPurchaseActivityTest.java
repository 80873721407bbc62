/*
 * Checks the auto-purchase list. Two shelf books are added, one of them flagged to buy its next
 * chapters, and both are shown once the shelf service answers. Switching that book off clears its
 * flag and empties the list. The service start is run by hand from the recorded intent, since
 * Robolectric does not run started services itself.
 */
package com.alretec.reader.activity.read;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.geometerplus.android.fbreader.ReaderRobot.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.service.ShelfService;

import org.geometerplus.android.fbreader.ReaderRobot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of books bought chapter by chapter on their own, where the user switches that off. */
@RunWith(RobolectricTestRunner.class)
public class AutoPurchaseActivityTest {

    @Test
    public void listsAutoBuyBooksAndSwitchesOneOff() {
        // Built only for what its constructor sets up; the instance itself is not used.
        new ReaderRobot();
        // Both books go on the shelf as manual adds with type 0.
        for (int id : new int[]{1001, 1002}) {
            BaseBook book = book(id, "0");
            BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);
        }
        // as the reader's purchase popup keeps the choice
        BookInfoMod.getInstance().updateBookAutoBuyStatus(1002, "0", "1");

        AutoPurchaseActivity screen = Robolectric.buildActivity(AutoPurchaseActivity.class).setup().get();
        // the shelf service answers the screen's request
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ShelfService.class.getName(), task.getComponent().getClassName());
        // Runs the recorded start command so that the screen's request is answered.
        Robolectric.buildService(ShelfService.class, task).create().startCommand(0, 1);
        ListView list = screen.findViewById(R.id.book_list);
        // Two rows are shown, with book 1002 at position 1; once it is switched off one row
        // remains while the empty view shows, so the count holds one row besides the books.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("星海航线", ((TextView) row.findViewById(R.id.book_title)).getText().toString());

        // Picking the row and confirming switches auto-buy off for that book.
        list.performItemClick(row, 1, 1);
        screen.findViewById(R.id.cancel_auto_purchase_confirm_btn).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The stored flag goes back to 0, and no book is left flagged.
        assertEquals("0", BookInfoMod.getInstance().getBookInfo(1002, "0").getIsAutoBuyNext());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertTrue(BookInfoMod.getInstance().getAutoBuyBooks().isEmpty());
    }
}
