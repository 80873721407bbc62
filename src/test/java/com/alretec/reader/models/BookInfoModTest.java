package com.alretec.reader.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J13: the shelf rules of the book data layer the store adds to. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoModTest {

    /**
     * url_id is id + 4000, so book 1001 gets 5001; over is the finished flag.
     */
    private static BaseBook book(int id, String type, String over) {
        BaseBook b = new BaseBook();
        b.setId(id);
        b.setUrl_id(id + 4000);
        b.setBookType(type);
        b.setOver(over);
        b.setTitle("书" + id);
        return b;
    }

    /** The shelf as rebuilt from the database alone (the saved layout dropped). */
    private static ArrayList<ShelfInfo> shelfFromDatabase() {
        // Without the saved layout, getShelfInfos has to build the shelf from the database.
        MainApplication.getSharePrefer().edit().remove("shelfinfo").commit();
        return BookInfoMod.getInstance().getShelfInfos();
    }

    /** Two books merged into a group are one group entry with both books, also in the database. */
    @Test
    public void aMergedGroupIsOneEntryWithItsBooks() {
        BookInfoMod mod = BookInfoMod.getInstance();
        mod.addBookToShelf(book(1001, "0", "1"), BookInfoMod.TypeOfAddBook.Manual);
        mod.addBookToShelf(book(1002, "0", "0"), BookInfoMod.TypeOfAddBook.Manual);
        mod.addBookToShelf(book(1003, "0", "0"), BookInfoMod.TypeOfAddBook.Manual);
        // Books at positions 0 and 1 become one group, so three entries turn into two.
        ArrayList<ShelfInfo> merged = mod.moveToGroup(0, 1);
        assertEquals(2, merged.size());

        ArrayList<ShelfInfo> rebuilt = shelfFromDatabase();
        assertEquals(2, rebuilt.size());
        // After a rebuild the group's position is not fixed, so it is picked by its type.
        ShelfInfo group = rebuilt.get(0).getType() == 1 ? rebuilt.get(0) : rebuilt.get(1);
        assertEquals(1, group.getType());
        assertEquals(2, group.getGroup().getBooks().size());
        // The first group gets this default name.
        assertEquals("分组1", group.getGroup().getName());
    }

    /** Adding a book already on the shelf keeps one entry and moves it to the front. */
    @Test
    public void aBookAddedAgainIsListedOnce() {
        BookInfoMod mod = BookInfoMod.getInstance();
        mod.addBookToShelf(book(1001, "0", "1"), BookInfoMod.TypeOfAddBook.Manual);
        mod.addBookToShelf(book(1002, "0", "0"), BookInfoMod.TypeOfAddBook.Manual);
        // Book 1001 again: it moves to the front and no second entry is made.
        mod.addBookToShelf(book(1001, "0", "1"), BookInfoMod.TypeOfAddBook.Manual);
        ArrayList<ShelfInfo> shelf = mod.getShelfInfos();
        assertEquals(2, shelf.size());
        assertEquals(1001, shelf.get(0).getBook().getId());
        // The database also keeps one row for it.
        assertEquals(2, shelfFromDatabase().size());
    }

    /** What is written as the kind and the finished flag is read back under the reading names. */
    @Test
    public void aPublishBookIsFoundAsOne() {
        BookInfoMod mod = BookInfoMod.getInstance();
        // Type "2" marks a publish book; it is added automatically rather than by hand.
        mod.addBookToShelf(book(2001, "2", "1"), BookInfoMod.TypeOfAddBook.Auto);
        BaseBook read = mod.getBookInfo(2001, "2");
        assertNotNull(read);
        assertEquals("1", read.getOver());
        assertTrue(mod.isBookInDB("2001", "2"));
        assertTrue(mod.isTushuExistsInShelf(2001));
        // The lookup goes by id and type: the same id under type "4" is not found.
        assertEquals(null, mod.getBookInfo(2001, "4"));
    }
}
