package com.alretec.reader.util;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.RecentRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between shelf books and reading records, and builds the history sync payloads.
 */
public class BookConverter {

    /**
     * The "history" upload payload: the records as a JSON array (the same fields the history
     * download returns), or "" when there is nothing to upload.
     */
    public static String convert(List<RecentRecord> records) {
        // Null and empty both give "".
        if (records == null || records.isEmpty()) {
            return "";
        }
        return MainApplication.getGson().toJson(records);
    }

    /**
     * Other names for convert.
     */
    public static String convertRecentRecords(List<RecentRecord> records) { return convert(records); }

    public static String convertRecords(List<RecentRecord> records) { return convert(records); }

    public static String toUploadRecords(List<RecentRecord> records) { return convert(records); }

    /**
     * The "bookId" value of a history clear: the selected records' ids joined by ",", or
     * "clearAll" when every record is selected.
     */
    public static String toClearRecords(List<RecentRecord> records) {
        // Selecting no record gives "". clearAll needs at least one id.
        List<String> ids = new ArrayList<String>();
        for (RecentRecord record : records) {
            if (record.isSelect()) {
                ids.add(String.valueOf(record.getBookId()));
            }
        }
        // With 3 records where ids 7 and 9 are selected, the result is "7,9"; with all three
        // selected it is "clearAll".
        if (!ids.isEmpty() && ids.size() == records.size()) {
            return "clearAll";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /** The book a record opens: id, type, title, cover and the chapter last read. */
    public static BaseBook toBook(RecentRecord record) {
        BaseBook book = new BaseBook();
        book.setId(record.getBookId());
        book.setBookType(record.getBookType());
        book.setTitle(record.getTitle());
        book.setUrl_id(record.getUrl_id());
        // The record's image_url becomes the book's image_link.
        book.setImage_link(record.getImage_url());
        book.setChapterID(record.getChapter());
        book.setAuthor(record.getAuthor());
        book.setOver(record.getOver());
        return book;
    }

    public static BaseBook toBaseBook(RecentRecord record) { return toBook(record); }

    /**
     * A record of reading this book now: read time in seconds, add time in milliseconds (the
     * records are listed by add time).
     */
    public static RecentRecord toRecentRecord(BaseBook book) {
        long now = System.currentTimeMillis();
        // A missing type counts as "0", giving keys like "0_123".
        String bookType = book.getBookType() == null ? "0" : book.getBookType();
        // One clock reading serves both fields: seconds for the read time, milliseconds as text
        // for the add time.
        RecentRecord record = new RecentRecord(book.getId(), bookType + "_" + book.getId(), now / 1000, bookType,
                book.getTitle(), book.getUrl_id(), book.getImage_link(), book.getChapterID(), String.valueOf(now));
        record.setAuthor(book.getAuthor());
        record.setOver(book.getOver());
        return record;
    }
}
