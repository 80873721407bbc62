/*
 * Loads one comic's chapter list and one chapter's content, each with a single-entry memory cache.
 * markChaptersStale and markPagesStale force the next load past the cache. A server chapter list
 * is merged with the download status saved in the local table, and chapters missing from the table
 * are saved in the background. When the request fails or the reply is unusable, the list is read
 * from the local table alone and is neither cached nor marked fresh. Content replies become either
 * page entries, which are cached, or price info, which is not.
 */
package com.alretec.reader.comic.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookinfo.BookDownloadInfo;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.comic.entity.ComicChapterBuyInfoEntity;
import com.alretec.reader.comic.util.FileNameComparator;
import com.alretec.reader.db.ComicCacheHelper;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.ThreadUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.km.easyhttp.callback.JsonObjectCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 漫画目录与章节内容的加载：目录取自服务端，并合入本地 tb_comic_chapters 的下载状态
 * （离线时只用本地表）；章节内容为可阅读的各页或购买信息
 */
public class ChapterLoader {

    /**
     * 服务端与本地表的键都是下划线风格：chapter_id、free_status、charge_type、file_size ...
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * 本加载器最近加载的一部漫画的目录（下载状态以本地表为准，每次从服务端加载时合入）
     */
    private int cachedComicId;
    /**
     * Holds a single comic, so loading another comic from the server replaces it.
     */
    private ArrayList<ComicChapter> cachedChapters;

    /**
     * Set by markChaptersStale and cleared only by a successful server load, so a stale loader
     * keeps asking the server even for a comic it has cached.
     */
    private boolean chaptersStale;
    /**
     * Follows the same rule for pages: cleared only when a page list gets cached.
     */
    private boolean pagesStale;
    /**
     * Comic id and chapter id joined by a slash, e.g. 12 and "305" give "12/305".
     */
    private String cachedPagesKey;
    private ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap cachedPages;

    /**
     * On a cache hit loadChapters and loadPages call onSuccess before returning; otherwise the
     * call comes from the HTTP callback.
     */
    public interface LoadCallback<T> {
        void onSuccess(T result);

        void onError();
    }

    public void markChaptersStale() {
        chaptersStale = true;
    }

    public void markPagesStale() {
        pagesStale = true;
    }

    /**
     * @param callback 可为 null（只更新本地目录）
     */
    public void loadChapters(final int comicId, final LoadCallback<ArrayList<ComicChapter>> callback) {
        // The cache is used only when it is not stale and holds this comic; the same list instance
        // is handed out each time, so a caller's changes to it show in later hits.
        if (!chaptersStale) {
            ArrayList<ComicChapter> cached = getCached(comicId);
            if (cached != null) {
                if (callback != null) {
                    callback.onSuccess(cached);
                }
                return;
            }
        }
        BookApi.fetchComicChapters(comicId, new JsonObjectCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ArrayList<ComicChapter> chapters = parseChapters(comicId, result);
                // Null means a bad status or a missing data array; an empty array instead yields
                // an empty list, which is cached as a success.
                if (chapters == null) {
                    loadLocalChapters(comicId, callback);
                    return;
                }
                // The merge reads the local table on the callback's thread, before the list is
                // cached and returned.
                mergeLocalState(comicId, chapters);
                chaptersStale = false;
                cachedComicId = comicId;
                cachedChapters = chapters;
                if (callback != null) {
                    callback.onSuccess(chapters);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                loadLocalChapters(comicId, callback);
            }
        });
    }

    private ArrayList<ComicChapter> getCached(int comicId) {
        return cachedChapters != null && cachedComicId == comicId ? cachedChapters : null;
    }

    private static ArrayList<ComicChapter> parseChapters(int comicId, JSONObject result) {
        // Only status 1 together with a data array is accepted; null entries in the array are
        // skipped rather than failing the parse.
        if (result == null || result.optInt("status") != 1) {
            return null;
        }
        JSONArray data = result.optJSONArray("data");
        if (data == null) {
            return null;
        }
        ArrayList<ComicChapter> chapters = new ArrayList<ComicChapter>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                ComicChapter chapter = GSON.fromJson(item.toString(), ComicChapter.class);
                chapter.setComicId(comicId);
                // Not downloaded yet: the manage list sums file sizes as numbers.
                chapter.setFileSize("0");
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * 服务端章节取本地的下载状态；本地还没有的章节存入本地表（已有的不覆盖，下载中的状态由缓存助手维护）
     */
    private static void mergeLocalState(int comicId, ArrayList<ComicChapter> chapters) {
        // Indexed by chapter id; if the table holds two rows with one id, the later row in sorted
        // order wins.
        HashMap<String, ComicChapter> local = new HashMap<String, ComicChapter>();
        for (ComicChapter chapter : readLocalChapters(comicId)) {
            local.put(chapter.getChapterId(), chapter);
        }
        final ArrayList<ComicChapter> added = new ArrayList<ComicChapter>();
        for (ComicChapter chapter : chapters) {
            ComicChapter saved = local.get(chapter.getChapterId());
            if (saved == null) {
                added.add(chapter);
            } else {
                // Known chapters take status and file size from the table, an empty size becoming
                // "0"; the server's zip address is kept, and the saved one is used only when the
                // server gave none.
                chapter.setStatus(saved.getStatus());
                chapter.setFileSize(TextUtils.isEmpty(saved.getFileSize()) ? "0" : saved.getFileSize());
                if (TextUtils.isEmpty(chapter.getZip())) {
                    chapter.setZip(saved.getZip());
                }
            }
        }
        // New chapters are written off the calling thread; the returned list already holds them,
        // so it does not wait for the save.
        if (!added.isEmpty()) {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ComicCacheHelper.getInstance().saveChapters(added);
                }
            });
        }
    }

    private static void loadLocalChapters(int comicId, LoadCallback<ArrayList<ComicChapter>> callback) {
        ArrayList<ComicChapter> chapters = readLocalChapters(comicId);
        // With no callback the table is still read but the result is dropped; this path changes
        // neither the cache nor the stale flag.
        if (callback == null) {
            return;
        }
        // An empty table is reported as an error, since there is no list to offer.
        if (chapters.isEmpty()) {
            callback.onError();
        } else {
            callback.onSuccess(chapters);
        }
    }

    /**
     * 本地表中的章节，按章节id的自然顺序
     */
    private static ArrayList<ComicChapter> readLocalChapters(int comicId) {
        ArrayList<ComicChapter> chapters = new ArrayList<ComicChapter>();
        // Every column is read with getString into a JSON object, so the same underscore naming
        // that maps server items also maps table rows.
        Cursor cursor = MainApplication.DataProvider.queryWithArgs(
                "select * from " + DbSchema.TABLE_COMIC_CHAPTERS + " where comic_id = ?",
                new String[]{String.valueOf(comicId)});
        try {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    // The table's id column holds the chapter id and is renamed to chapter_id so
                    // it maps like the server's key.
                    row.addProperty("id".equals(column) ? "chapter_id" : column, cursor.getString(i));
                }
                ComicChapter chapter = GSON.fromJson(row, ComicChapter.class);
                // An empty file size becomes "0", matching chapters loaded from the server.
                if (TextUtils.isEmpty(chapter.getFileSize())) {
                    chapter.setFileSize("0");
                }
                chapters.add(chapter);
            }
        } finally {
            // Closed in finally so that a failing row conversion does not leak the cursor.
            cursor.close();
        }
        Collections.sort(chapters, new FileNameComparator() {
            @Override
            public String getKey(Object obj) {
                // String.valueOf turns a null id into "null" instead of failing the comparison.
                return String.valueOf(((ComicChapter) obj).getChapterId());
            }
        });
        return chapters;
    }

    /**
     * 章节内容：可阅读时为各页（BookDownloadInfo.cover 为页图片地址，currentChapter 为页序号），需要购买时为购买信息
     *
     * @param doBuy "1" 时扣费购买
     */
    public void loadPages(final int comicId, final String chapterId, String doBuy,
                          final LoadCallback<ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap> callback) {
        // Unlike in loadChapters, callback must not be null here, because the cache hit and every
        // reply path call it.
        final String key = comicId + "/" + chapterId;
        if (!pagesStale && cachedPages != null && key.equals(cachedPagesKey)) {
            callback.onSuccess(cachedPages);
            return;
        }
        BookApi.fetchChapterContent(comicId, chapterId, doBuy, new JsonObjectCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing reply or any status other than 1 is an error, and the cache is left as
                // it was.
                if (result == null || result.optInt("status") != 1) {
                    callback.onError();
                    return;
                }
                ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap wrap = parsePages(comicId, result.optJSONObject("data"));
                // Price info and empty results pass through uncached and leave pagesStale as it
                // was, so the next call asks the server again.
                if (wrap.getChapterPageList() != null) {
                    cachedPagesKey = key;
                    cachedPages = wrap;
                    pagesStale = false;
                }
                callback.onSuccess(wrap);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                callback.onError();
            }
        });
    }

    private static ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap parsePages(int comicId, JSONObject data) {
        if (data != null) {
            // Images take precedence: a reply with both images and a currency key yields pages
            // only.
            JSONArray images = data.optJSONArray("images");
            if (images != null && images.length() > 0) {
                ArrayList<BookDownloadInfo> pages = new ArrayList<BookDownloadInfo>();
                String chapterName = data.optString("chapter_name");
                for (int i = 0; i < images.length(); i++) {
                    // Each entry gets the comic id, the chapter name, the number of images, its
                    // zero-based index and its image address; three images give indices 0, 1 and
                    // 2, each with 3 as the count.
                    pages.add(new BookDownloadInfo(comicId, chapterName, images.length(), i, 0, null, images.optString(i)));
                }
                return new ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap(null, pages);
            }
            // The presence of a currency key, not its value, selects the price reply, which is
            // mapped with the same underscore naming.
            if (data.has("currency")) {
                return new ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap(
                        GSON.fromJson(data.toString(), ComicChapterBuyInfoEntity.class), null);
            }
        }
        // Null data, or an empty or missing images array without a currency key, gives a wrap with
        // both fields null.
        return new ComicChapterBuyInfoEntity.ComicChapterBuyInfoWrap(null, null);
    }

    public void addToShelf(BaseBook book) {
        if (book == null) {
            return;
        }
        // A type the caller already set is kept, and only an empty one is filled before the book
        // is added as a manual shelf addition.
        if (TextUtils.isEmpty(book.getBookType())) {
            book.setBookType("4");
        }
        BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);
    }

    public void enableAutoBuy(BaseBook book) {
        // A null book is ignored, as in addToShelf.
        if (book != null) {
            BookInfoMod.getInstance().updateBookAutoBuyStatus(book.getId(), "4", "1");
        }
    }
}
