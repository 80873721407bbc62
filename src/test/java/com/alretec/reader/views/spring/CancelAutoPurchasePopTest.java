/*
 * Puts two books on the shelf with auto purchase set, opens the auto-purchase list directly, and
 * uses its pop to compare the two buttons. Cancel leaves both books set, while confirm removes the
 * clicked book from the list and from the auto-buy set. ShelfTests.freshStart resets shelf state,
 * and the shelf task the screen starts is run by hand before the list is read.
 */
package com.alretec.reader.views.spring;

import static com.alretec.reader.frgt.user.ShelfTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alretec.reader.R;
import com.alretec.reader.activity.read.AutoPurchaseActivity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.models.BookInfoMod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The auto-purchase list's pop: cancel keeps a book's auto purchase, confirm turns it off. */
@RunWith(RobolectricTestRunner.class)
public class CancelAutoPurchasePopTest {

    private static void autoBuy(int id, String title) {
        // Each call adds one shelf book of type "0" and then sets its auto-buy state, so both the
        // list and getAutoBuyBooks include it.
        BaseBook book = new BaseBook();
        book.setId(id);
        book.setBookType("0");
        book.setTitle(title);
        BookInfoMod.getInstance().addBookToShelf(book, false);
        BookInfoMod.getInstance().updateBookAutoBuyStatus(id, "0", "1");
    }

    /** Nothing in the app opens this screen; it is started as its own code expects. */
    @Test
    public void confirmTurnsOffTheBooksAutoPurchase() throws Exception {
        ShelfTests.freshStart();
        autoBuy(1001, "青石街的灯");
        autoBuy(1002, "星海航线");
        AutoPurchaseActivity screen = Robolectric.buildActivity(AutoPurchaseActivity.class).setup().get();
        // The list is filled by a shelf task the screen starts; it is run here so the adapter has
        // rows before they are counted.
        ShelfTests.runStartedShelfTask();
        ListView list = screen.findViewById(R.id.book_list);
        assertEquals(3, list.getAdapter().getCount()); // the header and the two books
        CancelAutoPurchasePop pop = screen.findViewById(R.id.out_popup);

        // Position 1 is the first book, because position 0 is the header.
        list.performItemClick(null, 1, 0);
        assertTrue(pop.isShowing());
        screen.findViewById(R.id.cancel_auto_purchase_cancel_btn).performClick();
        // Gives the pop 500 ms to finish hiding before isShowing is checked.
        idle(500);
        assertFalse(pop.isShowing());
        assertEquals(2, BookInfoMod.getInstance().getAutoBuyBooks().size());

        list.performItemClick(null, 1, 0);
        screen.findViewById(R.id.cancel_auto_purchase_confirm_btn).performClick();
        idle(500);
        assertFalse(pop.isShowing());
        // The count drops from 3 to 2, leaving the header and the one book still set for auto
        // purchase.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, BookInfoMod.getInstance().getAutoBuyBooks().size());
    }
}
