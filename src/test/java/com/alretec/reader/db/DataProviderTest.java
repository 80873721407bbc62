/*
 * Exercises the database through the shelf, group, chapter and reading-history models under
 * Robolectric, checking that rows written by one model are read back by the others. Books are
 * keyed by id and book type together, so the same id under another type is a different row. The
 * shelf test builds a layout, groups two books, rebuilds the layout from the rows, stores and
 * reads a catalogue, then deletes a book. The history test merges server-style records with a
 * local read and checks their order.
 */
package com.alretec.reader.db;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.models.GroupMod;
import com.alretec.reader.models.RecentRecordMod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's database as the shelf, the reader and the reading history use it, through their own
 * models: the tables and columns of DbSchema must be the ones their SQL names.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void shelfRowsGroupsAndChapters() {
        BookInfoMod shelf = BookInfoMod.getInstance();
        shelf.addBookToShelf(book(1001, "0", "First"), false);
        shelf.addBookToShelf(book(1002, "0", "Second"), false);
        shelf.addBookToShelf(book(3001, "4", "Comic"), false);
        assertTrue(shelf.isBookInDB("1001", "0"));
        assertFalse(shelf.isBookInDB("1001", "2"));
        assertEquals("Author of First", shelf.getBookInfo(1001, "0").getAuthor());
        // 3001 was stored under type "4", so looking it up under type "0" finds nothing.
        assertNull(shelf.getBookInfo(3001, "0"));
        assertEquals("4", shelf.getBookInfo(3001, "4").getBookType());

        // the two books (at the front: the last added comes first) go into a new group
        List<ShelfInfo> layout = shelf.getShelfInfos();
        // Layout ids are the entry type, an underscore and an id: 0 for a single book, 1 for a
        // group, as the group id asserted below shows; 3001, added last, is first.
        assertEquals("0_3001", layout.get(0).getId());
        // Positions 1 and 2 are the two books added before 3001, which sits at position 0.
        GroupMod.getInstance().createGroup(Arrays.asList(1, 2), "Favourites");

        // with no saved layout (before the app first saves one) the shelf is built from the rows
        MainApplication.getSharePrefer().edit().putString("shelfinfo", "").commit();
        layout = shelf.getShelfInfos();
        assertEquals(2, layout.size());
        ShelfInfo group = layout.get(0).getType() == 1 ? layout.get(0) : layout.get(1);
        ShelfInfo single = layout.get(0).getType() == 1 ? layout.get(1) : layout.get(0);
        assertEquals("Favourites", group.getGroup().getName());
        assertEquals("1_" + GroupMod.getInstance().getGroupId("Favourites"), group.getId());
        assertEquals(2, group.getGroup().getBooks().size());
        assertEquals(3001, single.getBook().getId());

        // the catalogue of a book, and the title of the chapter its reader is at
        ArrayList<ChapterInfo> chapters = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Only chapter 3 carries the VIP flag, and prices run 10, 20, 30 from 10 * i.
            chapters.add(new ChapterInfo(String.valueOf(i), 1001, "Chapter " + i, i == 3 ? 1 : 0, 0, 0, 10 * i, 0));
        }
        ChapterInfoMod.getInstance().insertChapterInfo(chapters, 1001, "0");
        List<ChapterInfo> loaded = ChapterInfoMod.getInstance().loadChapters(1001, "0");
        assertEquals(3, loaded.size());
        assertEquals("Chapter 3", loaded.get(2).getTitle());
        assertEquals(1, loaded.get(2).getIs_vip());
        assertEquals(30, loaded.get(2).getPrice());
        // The latest chapter is "3", the last one of this catalogue.
        assertEquals("3", ChapterInfoMod.getInstance().getLatestChapterId(1001, "0"));
        BaseBook reading = book(1001, "0", "First");
        reading.setChapterID("2");
        // Adding the same id and type again records the chapter being read;
        // queryReadProgressFromDB turns that chapter id into its catalogue title.
        shelf.addBookToShelf(reading, false);
        assertEquals("Chapter 2", shelf.queryReadProgressFromDB("1001"));

        // removing a book takes its catalogue with it
        shelf.deleteBookFromDB(1001, "0");
        assertFalse(shelf.isBookInDB("1001", "0"));
        assertEquals(0, ChapterInfoMod.getInstance().loadChapters(1001, "0").size());
    }

    @Test
    public void readingHistoryIsKeptPerBookNewestFirst() {
        BookInfoMod.getInstance().addBookToShelf(book(1002, "0", "Second"), false);
        RecentRecordMod history = RecentRecordMod.getInstance();
        // records as the cloud history brings them, then a book read again now
        history.insertOrUpdateRecentRecord(Arrays.asList(
                record(1001, "0", "First", 1000L), record(1002, "0", "Second", 2000L), record(1001, "2", "Paper", 3000L)));
        // The history writes finish asynchronously, so the test waits for the rows instead of
        // asserting at once.
        idleUntil(() -> history.loadRecentRecords().size() == 3);
        history.insertRecentRecord(book(1001, "0", "First again"));
        idleUntil(() -> "First again".equals(history.loadRecentRecords().get(0).getTitle()));

        List<RecentRecord> records = history.loadRecentRecords();
        assertEquals(3, records.size());
        // Newest first: 1001 of type "0", read again, moves ahead of the record at 3000. The same
        // id under type "2" stays a record of its own, giving three rows, not four.
        assertEquals(Arrays.asList("0_1001", "2_1001", "0_1002"), Arrays.asList(
                key(records.get(0)), key(records.get(1)), key(records.get(2))));
        // 1002 was put on the shelf at the start, so its record is marked as in the shelf.
        assertTrue(records.get(2).isInShelf());
        assertEquals("Paper", history.loadSingleRecentRecord(1001, "2").getTitle());
        assertNull(history.loadSingleRecentRecord(1002, "4"));
    }

    private static BaseBook book(int id, String type, String title) {
        BaseBook book = new BaseBook();
        book.setId(id);
        book.setBookType(type);
        book.setTitle(title);
        book.setAuthor("Author of " + title);
        return book;
    }

    private static RecentRecord record(int id, String type, String title, long addTime) {
        // The key is type, underscore, id, and addTime goes in twice: divided by 1000, and as its
        // millisecond string in the last argument; 3000 gives 3 and "3000".
        RecentRecord record = new RecentRecord(id, type + "_" + id, addTime / 1000, type, title, 0, "", "1",
                String.valueOf(addTime));
        record.setAuthor("Author of " + title);
        return record;
    }

    private static String key(RecentRecord record) {
        return record.getBookType() + "_" + record.getBookId();
    }
}
