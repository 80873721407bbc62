/*
 * Holds one book open in the reader and answers the reader's requests through one listener. The
 * chapter list is cached in mChapters: it comes from the database or is made up locally, and is
 * replaced from the server by BookDownloader or DownloadBooks when it is empty or an update is
 * forced. Every open goes through withChapters so that the list exists first; openChapterNow then
 * uses the chapter file when it has content, or downloads it, and onChapterReady records the
 * opened chapter in mBookReader2FB and in mBook. Purchases use the same callbacks or a whole-book
 * zip. saveProgress writes the book back to the shelf and the reading record. Results reach the
 * reader only after setIReader2345 has been called; until then they are dropped.
 */
package com.alretec.reader.activity.read;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.BatchChapterCallback;
import com.alretec.reader.callback2.BatchChapterListener;
import com.alretec.reader.callback2.ChapterDownloadCallback;
import com.alretec.reader.callback2.ChapterListCallback;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.callback2.LoadCallback;
import com.alretec.reader.callback2.ReaderControllerExt;
import com.alretec.reader.callback2.ReaderOpenListener;
import com.alretec.reader.content.ChapterContentParser;
import com.alretec.reader.download.BookDownloader;
import com.alretec.reader.download.DownloadBooks;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.BookReader2FB;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.html.HtmlTextConverter;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.BookTagManager;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The book open in the reader (its reader2345Book): the chapter list from the database or the
 * server, which chapter is open, the chapter files under the app's file directory, purchases and
 * the saved progress. Book types: "0" web novel, "1" local file (one chapter, the file itself),
 * "2" publisher book (bought whole; without chapters it is one file, bookId/bookId.txt).
 * Results of opening go to the ReaderOpenListener; a purchase the balance does not cover ends in
 * onOpenError(STATUS_NEED_CHARGE, ...).
 */
public class ReaderBookController implements ReaderControllerExt {
    private static final String TAG = "ReaderBookController";
    /** The server's status for a balance too low to pay. */
    public static final int STATUS_NEED_CHARGE = 10009;

    private final Context mContext;
    private BaseBook mBook;
    private ReaderOpenListener mListener;
    /**
     * Null or empty means getChapters() will try the local sources again; a server download
     * replaces it as a whole.
     */
    private ArrayList<ChapterInfo> mChapters;
    /**
     * The chapter opened last; it stays null until the first onChapterReady, and saveProgress
     * copies its chapter into the book.
     */
    private BookReader2FB mBookReader2FB;
    /**
     * Set when the controller is built and by setOpenTime; saveProgress stores the later of this
     * and the current time.
     */
    private long mOpenTime;

    public ReaderBookController(Context context, BaseBook book) {
        mContext = context.getApplicationContext();
        mBook = book;
        mOpenTime = System.currentTimeMillis();
        // A publisher book built without its tushu record loads it by id; with the record still
        // null, isSingleFileTushu is false and the book is handled as one with chapters.
        if (isTushu() && mBook.getTushu() == null) {
            mBook.setTushu(TushuInfoMod.getInstance().getTushuInfo(mBook.getId()));
        }
    }

    // ---- the book ----

    @Override
    public void setBook(BaseBook baseBook) {
        // Only the book changes; the cached chapters and the last opened chapter stay as they
        // were.
        mBook = baseBook;
    }

    @Override
    public BaseBook getBasebook() {
        return mBook;
    }

    @Override
    public BookReader2FB getBookReader2FB() {
        return mBookReader2FB;
    }

    @Override
    public void setIReader2345(ReaderOpenListener readerOpenListener) {
        mListener = readerOpenListener;
    }

    private boolean isLocal() {
        return "1".equals(mBook.getBookType());
    }

    private boolean isTushu() {
        return "2".equals(mBook.getBookType());
    }

    /** A publisher book without chapters: the whole text is one file named after the book. */
    private boolean isSingleFileTushu() {
        return isTushu() && mBook.getTushu() != null && mBook.getTushu().getHas_chapter() == 0;
    }

    private String dbType() {
        // Publisher books keep their chapters in the database under type "2", and every other book
        // under "0".
        return isTushu() ? "2" : "0";
    }

    @Override
    public boolean shelfExists() {
        // The id is turned into a string and checked together with the book type.
        return BookInfoMod.getInstance().isBookInDB("" + mBook.getId(), mBook.getBookType());
    }

    /** The file a chapter's text is read from. */
    public String getChapterFilePath(String chapterId) {
        if (isLocal()) {
            // A local book has one text, so every chapter id maps to the book's own file.
            return mBook.getBookPath();
        }
        // Example: book 12, chapter 34 gives BASE_DIR + "/wtzwReader/file/12/34.txt"; the chapter
        // of a single-file publisher book has the book's id, which gives bookId/bookId.txt.
        return AppConstants.BASE_DIR + "/wtzwReader/file/" + mBook.getId() + "/" + chapterId + ".txt";
    }

    private boolean chapterFileExists(String chapterId) {
        final String path = getChapterFilePath(chapterId);
        // An empty file counts as missing, and so does a file that does not exist, since its
        // length reads as 0.
        return path != null && new File(path).length() > 0;
    }

    // ---- chapters ----

    /** The chapters known without asking the server. */
    private ArrayList<ChapterInfo> localChapters() {
        ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();
        if (isLocal()) {
            // A local book gets one made-up chapter with id "0", which open() reaches through
            // index 0.
            list.add(new ChapterInfo("0", mBook.getId(), mBook.getTitle(), 0, 0, 0, 0, 1));
        } else if (isSingleFileTushu()) {
            // The one chapter has the book's id as its id, so its file is the book-named file, and
            // the tushu's has_buy is passed in.
            list.add(new ChapterInfo("" + mBook.getId(), mBook.getId(), mBook.getTitle(), 0, 0, 0, 0,
                    mBook.getTushu().getHas_buy()));
        } else {
            list = ChapterInfoMod.getInstance().loadChapters(mBook.getId(), dbType());
        }
        return list;
    }

    @Override
    public ArrayList<ChapterInfo> getChapters() {
        // The cache is filled only while it is empty, so a non-empty list is never re-read here;
        // when the local sources also give nothing, mChapters stays null or empty and callers must
        // check.
        if (mChapters == null || mChapters.isEmpty()) {
            final ArrayList<ChapterInfo> list = localChapters();
            if (list != null && !list.isEmpty()) {
                mChapters = list;
            }
        }
        return mChapters;
    }

    @Override
    public void getChapters(final ChapterListCallback callback, boolean forceUpdate) {
        if (callback != null) {
            callback.onStart();
        }
        // Without forceUpdate, and always for books that have no server list, the local list is
        // used when there is one; a local or single-file book with no list ends in error 100006
        // without asking the server.
        if (!forceUpdate || isLocal() || isSingleFileTushu()) {
            final ArrayList<ChapterInfo> list = getChapters();
            if (list != null && !list.isEmpty()) {
                if (callback != null) {
                    callback.onChaptersLoaded(list);
                }
                return;
            }
            if (isLocal() || isSingleFileTushu()) {
                if (callback != null) {
                    callback.onError(100006, ErrorCodes.MESSAGES.get(100006));
                }
                return;
            }
        }
        // Reached for a forced update of a book with chapters, or when no list was found locally.
        final ChapterDownloadCallback listener = new ChapterDownloadCallback() {
            @Override
            public void onDownloadSuccess(ArrayList<ChapterInfo> chapterInfos) {
                // The downloader appends the list to the database right after this call, so the
                // old rows go first.
                ChapterInfoMod.getInstance().deleteChapterFromDB("" + mBook.getId(), dbType());
                mChapters = chapterInfos;
                if (callback != null) {
                    callback.onChaptersLoaded(chapterInfos);
                }
                // The reader hears how many chapters the new list holds, whether or not a callback
                // was given.
                if (mListener != null) {
                    mListener.onChapterUpdate(chapterInfos.size());
                }
            }

            @Override
            public void onDownloadError(int oriStatus, String oriMsg) {
                if (callback != null) {
                    callback.onError(oriStatus, oriMsg);
                }
            }

            @Override
            public void onServerError(int oriStatus, String oriMsg) {
                if (callback != null) {
                    callback.onError(oriStatus, oriMsg);
                }
            }
        };
        // Publisher books get their list from BookDownloader; every other book gets it from
        // DownloadBooks with type "0".
        if (isTushu()) {
            BookDownloader.getInstance().downloadChapters(mBook.getId(), listener);
        } else {
            DownloadBooks.getInstance().downChapter4NetWork(mBook.getId(), "0", listener);
        }
    }

    @Override
    public void getChaptersForServer() {
        // With no callback, the result shows only in mChapters and in onChapterUpdate.
        getChapters(null, true);
    }

    @Override
    public int getChapterIndexForChapters(String chapterId) {
        final ArrayList<ChapterInfo> list = getChapters();
        if (list != null && chapterId != null) {
            for (int i = 0; i < list.size(); i++) {
                if (chapterId.equals(list.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public String getChapterId(int index) {
        final ArrayList<ChapterInfo> list = getChapters();
        // Gives null for an index out of range, which openIndex reports as error 100006.
        return list != null && index >= 0 && index < list.size() ? list.get(index).getId() : null;
    }

    @Override
    public ChapterInfo getChapterInfo(String chapterId) {
        final int index = getChapterIndexForChapters(chapterId);
        // A non-negative index means the scan found a list, so getChapters() is not null here.
        return index >= 0 ? getChapters().get(index) : null;
    }

    @Override
    public boolean isPreChapterFileExist(String chapterId) {
        final int index = getChapterIndexForChapters(chapterId);
        // Example: for the chapter at index 5, the file of the chapter at index 4 is checked; the
        // first chapter or an unknown id gives false.
        return index > 0 && chapterFileExists(getChapterId(index - 1));
    }

    @Override
    public boolean isBuyChapter(String chapterId) {
        final ChapterInfo chapter = getChapterInfo(chapterId);
        // Counted as bought when its file has content, or when the list shows the chapter with
        // is_vip 0 or buy 1.
        return chapterFileExists(chapterId)
                || (chapter != null && (chapter.getIs_vip() == 0 || chapter.getBuy() == 1));
    }

    // ---- opening ----

    @Override
    public void open() {
        final String chapterId = mBook.getChapterID();
        // The saved chapter is used only for books with chapters; local and single-file books
        // always open their one chapter at index 0.
        if (!TextUtils.isEmpty(chapterId) && !isLocal() && !isSingleFileTushu()) {
            openChapter(chapterId);
        } else {
            openIndex(0);
        }
    }

    @Override
    public void setProgress(String chapterId) {
        openChapter(chapterId);
    }

    @Override
    public void openPre(String chapterId) {
        withChapters(new Runnable() {
            @Override
            public void run() {
                final int index = getChapterIndexForChapters(chapterId);
                // Both the first chapter and an id not in the list are reported as the first
                // chapter.
                if (index <= 0) {
                    if (mListener != null) {
                        mListener.onIsFrist(chapterId);
                    }
                } else {
                    openChapter(getChapterId(index - 1));
                }
            }
        });
    }

    @Override
    public void openNext(final String chapterId) {
        withChapters(new Runnable() {
            @Override
            public void run() {
                final int index = getChapterIndexForChapters(chapterId);
                // Example with 10 chapters: index 8 opens index 9, while index 9 or an unknown id
                // (-1) reports the last chapter.
                if (index >= 0 && index + 1 < getChapters().size()) {
                    openChapter(getChapterId(index + 1));
                } else if (mListener != null) {
                    mListener.onIsLast(chapterId);
                }
            }
        });
    }

    private void openIndex(final int index) {
        withChapters(new Runnable() {
            @Override
            public void run() {
                final String chapterId = getChapterId(index);
                if (chapterId != null) {
                    openChapter(chapterId);
                } else if (mListener != null) {
                    mListener.onOpenError(100006, ErrorCodes.MESSAGES.get(100006));
                }
            }
        });
    }

    /** Runs the task once a chapter list is there, asking the server when the database has none. */
    private void withChapters(final Runnable task) {
        // When the list has to come from the server and that fails, the task never runs and only
        // onOpenError is called.
        final ArrayList<ChapterInfo> list = getChapters();
        if (list != null && !list.isEmpty()) {
            task.run();
            return;
        }
        getChapters(new ChapterListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onChaptersLoaded(ArrayList<ChapterInfo> chapters) {
                task.run();
            }

            @Override
            public void onError(int oriStatus, String oriMsg) {
                if (mListener != null) {
                    mListener.onOpenError(oriStatus, oriMsg);
                }
            }
        }, true);
    }

    /**
     * Opens the chapter from its file, downloading it first when there is none; the chapter list
     * comes first, since the panels look the chapter up in it (its title, its price).
     */
    private void openChapter(final String chapterId) {
        withChapters(new Runnable() {
            @Override
            public void run() {
                openChapterNow(chapterId);
            }
        });
    }

    private void openChapterNow(final String chapterId) {
        if (mListener != null) {
            // Called before every open attempt, including those that end in an error or a payment
            // request.
            mListener.onOpenBefore();
        }
        if (chapterFileExists(chapterId)) {
            // An existing file opens without any download or payment check.
            onChapterReady(chapterId);
            return;
        }
        if (isLocal()) {
            if (mListener != null) {
                mListener.onOpenError(100006, ErrorCodes.MESSAGES.get(100006));
            }
            return;
        }
        if (isSingleFileTushu()) {
            // Nothing to download one chapter of: the book is bought whole.
            if (mListener != null) {
                // The price asked for is the tushu's currency value for the whole book.
                mListener.onPayment("" + mBook.getId(), chapterId, mBook.getTushu().getCurrency());
            }
            return;
        }
        // false: a request to pay is shown as a payment prompt, not as an error.
        final DownloadPaymentCallback callback = new ContentCallback(false);
        if (isTushu()) {
            BookDownloader.getInstance().downloadContent(mBook.getId(), chapterId, callback);
        } else {
            final ChapterInfo chapter = getChapterInfo(chapterId);
            // Only "1" turns on auto-buy for the download; any other value, null included, passes
            // 0.
            final int autoBuy = "1".equals(mBook.getIsAutoBuyNext()) ? 1 : 0;
            DownloadBooks.getInstance().downloadChapter(mBook.getId(), chapterId,
                    chapter != null ? chapter.getTitle() : mBook.getTitle(), 0, autoBuy, callback);
        }
    }

    private void onChapterReady(String chapterId) {
        withChapters(new Runnable() {
            @Override
            public void run() {
                // A chapter not found in the list is placed at index 0.
                final int index = Math.max(0, getChapterIndexForChapters(chapterId));
                final ChapterInfo chapter = getChapterInfo(chapterId);
                mBookReader2FB = new BookReader2FB(mBook.getId(), mBook.getTitle(), chapterId,
                        chapter != null ? chapter.getTitle() : mBook.getTitle(), index, isLocal());
                // Written into the book so saveProgress and a later open() resume at this chapter.
                mBook.setChapterID(chapterId);
                mBook.setChapterName(mBookReader2FB.getChapterName());
                BookTagManager.getInstance().updateTagCountByBook(mBook, BookTagManager.TagUpdateType.OPEN_CHAPTER);
                if (mListener != null) {
                    mListener.onOpenSuccess(mBookReader2FB);
                }
            }
        });
    }

    /**
     * What the downloaders report for one chapter. For an open, a chapter to be paid for opens the
     * payment; for a purchase, being asked to pay again means the balance is too low.
     */
    private class ContentCallback implements DownloadPaymentCallback {
        /**
         * True when the download was started by a purchase, so being asked to pay again is
         * reported as STATUS_NEED_CHARGE.
         */
        private final boolean mBuying;

        ContentCallback(boolean buying) {
            mBuying = buying;
        }

        @Override
        public void onDownloadSuccess(String chapterId, Object book) {
            onChapterReady(chapterId);
        }

        @Override
        public void onDownloadError(int oriStatus, String oriMsg) {
            if (mListener != null) {
                mListener.onOpenError(oriStatus, oriMsg);
            }
        }

        @Override
        public void onPayment(String chapterId, String bookName, int price) {
            needPayment(chapterId, price);
        }

        @Override
        public void onBuy(String chapterId, int price, int balance, Object info) {
            // onBuy and onPayment are handled alike; the price reaches the reader only when
            // opening, not when buying.
            needPayment(chapterId, price);
        }

        private void needPayment(String chapterId, int price) {
            if (mListener == null) {
                return;
            }
            if (mBuying) {
                mListener.onOpenError(STATUS_NEED_CHARGE, "余额不足，请充值");
            } else {
                mListener.onPayment("" + mBook.getId(), chapterId, price);
            }
        }
    }

    // ---- purchases ----

    /**
     * Buys one chapter: chapterId, the auto-buy choice "1"/"0" kept for the book, and the link the
     * server gave for buying it, when there is one.
     */
    @Override
    public void buyChapter(String chapterId, String autoBuy) {
        buyChapter(chapterId, autoBuy, "");
    }

    @Override
    public void buyChapter(String chapterId, String autoBuy, String buyLink) {
        // Example: a book holding "0" that gets autoBuy "1" is updated in memory and in the
        // database; null or any other value leaves the setting unchanged.
        if (("1".equals(autoBuy) || "0".equals(autoBuy)) && !autoBuy.equals(mBook.getIsAutoBuyNext())) {
            mBook.setIsAutoBuyNext(autoBuy);
            BookInfoMod.getInstance().updateBookAutoBuyStatus(mBook.getId(), mBook.getBookType(), autoBuy);
        }
        if (isTushu()) {
            // A publisher book is always bought whole, whatever chapterId is; with no callback,
            // failures go to the listener and success reopens the book.
            buyChapters(null, null);
            return;
        }
        final ChapterInfo chapter = getChapterInfo(chapterId);
        // Auto-buy is forced to 1 for this download; on success the chapter opens through
        // onChapterReady, and a null link is sent as "".
        DownloadBooks.getInstance().downloadChapter(mBook.getId(), chapterId,
                chapter != null ? chapter.getTitle() : mBook.getTitle(), 0, 1, new ContentCallback(true),
                buyLink != null ? buyLink : "");
    }

    /**
     * Buys the chapters whose ids are given (comma separated), or the whole book when null, and
     * stores their text.
     */
    @Override
    public void buyChapters(final String chapterIds, final LoadCallback callback) {
        if (callback != null) {
            callback.onLoading();
        }
        // A null id list, or any publisher book, buys the whole book instead of the given
        // chapters.
        if (chapterIds == null || isTushu()) {
            buyWholeBook(callback);
            return;
        }
        try {
            EasyHttpClient.request(ApiParamUtils.buildAppUrl("v2", "book", "buyChapters"),
                    ApiParamUtils.buildBuyChaptersRequest(mBook.getId(), chapterIds, 1), new HttpCallback<Object>() {
                        @Override
                        public void onSuccess(Object response) {
                            onChaptersBought((JSONObject) response, callback);
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            if (callback != null) {
                                callback.onError(100000, ErrorCodes.MESSAGES.get(100000));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(100002, ErrorCodes.MESSAGES.get(100002));
            }
        }
    }

    /** {status, message, data: {currency, chapters: [{chapter_id, content}]}}; 10009 = too poor. */
    private void onChaptersBought(JSONObject response, LoadCallback callback) {
        try {
            final int status = response.getInt("status");
            // A status other than 1, 10009 included, is passed on with the server's message, or
            // with the text for 100004 when there is none.
            if (status != 1) {
                if (callback != null) {
                    callback.onError(status, response.optString("message", ErrorCodes.MESSAGES.get(100004)));
                }
                return;
            }
            final JSONObject data = response.getJSONObject("data");
            final JSONArray chapters = data.getJSONArray("chapters");
            for (int i = 0; i < chapters.length(); i++) {
                final JSONObject chapter = chapters.getJSONObject(i);
                final String content = ChapterContentParser.parse(chapter.optString("content"));
                // Chapters whose parsed content is empty are not written, so for those chapters
                // isBuyChapter still depends on the list's flags.
                if (!TextUtils.isEmpty(content)) {
                    // The HTML-converted text is written under a folder named after the book, in a
                    // file named after the chapter id.
                    FileUtils.writeFile(mBook.getId() + "/", chapter.getString("chapter_id") + ".txt",
                            new HtmlTextConverter().convert(content));
                }
            }
            if (data.has("currency")) {
                // The balance is stored only when the server sent one.
                CommonMethod.setCurrencyTotal(data.getInt("currency"));
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // An error part-way leaves the chapters already written in place and reports 100002.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(100002, ErrorCodes.MESSAGES.get(100002));
            }
        }
    }

    /** A publisher book: the server answers with the address of its zip, which is unpacked. */
    private void buyWholeBook(final LoadCallback callback) {
        // Each result goes to the LoadCallback when there is one, otherwise to the reader's
        // listener.
        BookDownloader.getInstance().buyBook(mBook.getId(), new DownloadPaymentCallback() {
            @Override
            public void onPayment(String price, String balance, int total) {
                if (callback != null) {
                    callback.onError(STATUS_NEED_CHARGE, "余额不足，请充值");
                } else if (mListener != null) {
                    mListener.onOpenError(STATUS_NEED_CHARGE, "余额不足，请充值");
                }
            }

            @Override
            public void onDownloadSuccess(String bookId, Object url) {
                // The success value is the address of the book's zip, and downloadBook fetches it.
                downloadBook((String) url, callback);
            }

            @Override
            public void onDownloadError(int oriStatus, String oriMsg) {
                if (callback != null) {
                    callback.onError(oriStatus, oriMsg);
                } else if (mListener != null) {
                    mListener.onOpenError(oriStatus, oriMsg);
                }
            }

            @Override
            public void onBuy(String title, int requestCode, int resultCode, Object object) {
            }
        });
    }

    private void downloadBook(String url, final LoadCallback callback) {
        // new Handler() binds to the calling thread's Looper, so this has to run on a thread that
        // has one.
        DownloadBooks.getInstance().downloadZip(mBook.getId(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 200 counts as a finished download; any other code is passed on as
                // the error status.
                if (msg.what == 200) {
                    final File zip = FileUtils.createAppFile(mBook.getId() + ".zip");
                    final String dir = AppConstants.BASE_DIR + "/wtzwReader/file/" + mBook.getId();
                    // The zip is unpacked into the same folder getChapterFilePath reads chapter
                    // files from.
                    if (zip != null && FileUtils.unzip(zip.getAbsolutePath(), dir) != null) {
                        FileUtils.processDirectory(dir, new HtmlTextConverter());
                        zip.delete();
                        if (mBook.getTushu() != null) {
                            // The publisher book is saved as bought, so its single chapter is
                            // built with has_buy 1 from now on.
                            mBook.getTushu().setHas_buy(1);
                            mBook.getTushu().setBookID(mBook.getId());
                            TushuInfoMod.getInstance().saveTushuInfo(mBook.getTushu());
                        }
                        BookTagManager.getInstance().updataTagCountById(mBook.getId(), mBook.getBookType(),
                                BookTagManager.TagUpdateType.BUY_CHAPTER, 1);
                        if (callback != null) {
                            callback.onSuccess();
                        } else {
                            // Without a callback the purchase came from buyChapter, so the book is
                            // opened again.
                            open();
                        }
                        return;
                    }
                }
                // Example: a download that reports 200 but does not unzip ends here with status
                // 200 and the message for 100004, unless msg.obj holds a string.
                final String message = msg.obj instanceof String ? (String) msg.obj : ErrorCodes.MESSAGES.get(100004);
                if (callback != null) {
                    callback.onError(msg.what, message);
                } else if (mListener != null) {
                    mListener.onOpenError(msg.what, message);
                }
            }
        });
    }

    /** Prices `needNo` chapters from chapterId on (a publisher book: the whole book). */
    @Override
    public void getChapterInfos(String chapterId, int needNo, final BatchChapterCallback callback) {
        // The callback is used without a null check on every path, so it must not be null.
        if (isLocal()) {
            callback.onError(100004, ErrorCodes.MESSAGES.get(100004));
            return;
        }
        if (isTushu()) {
            // For a publisher book the whole book is priced; chapterId and needNo are not used.
            BookDownloader.getInstance().batchBuy(mBook.getId(), callback);
            return;
        }
        DownloadBooks.getInstance().getBatchChapterInfo(mBook.getId(), chapterId, needNo, new BatchChapterListener() {
            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onSuccess(BatchChapterInfo batchChapterInfo) {
                callback.onSuccess(batchChapterInfo);
            }

            @Override
            public void onIsFree() {
                callback.onIsFree();
            }

            @Override
            public void onError(int oriStatus, String oriMsg) {
                callback.onError(oriStatus, oriMsg);
            }
        });
    }

    // ---- progress ----

    @Override
    public void setOpenTime(long start) {
        mOpenTime = start;
    }

    /**
     * Keeps the chapter read and the open time on the book, in the reading record and, when the
     * book is on the shelf or checkDb asks for it, on the shelf.
     */
    @Override
    public void saveProgress(boolean checkDb) {
        if (mBook == null) {
            return;
        }
        // The later of the stored open time and the current time is stored as the book's open
        // time.
        mBook.setOpenTime("" + Math.max(mOpenTime, System.currentTimeMillis()));
        if (mBookReader2FB != null) {
            mBook.setChapterID(mBookReader2FB.getChapterId());
            mBook.setChapterName(mBookReader2FB.getChapterName());
        }
        // A local book only gets its open time saved; it is not added to the shelf or to the
        // reading record.
        if (isLocal()) {
            BookInfoMod.getInstance().updateBookOpenTimeToDB(mBook.getId(), mBook.getBookType(), mBook.getOpenTime());
            return;
        }
        // checkDb true adds the book to the shelf even when it is not on it yet; otherwise only a
        // book already on the shelf is written again.
        if (checkDb || shelfExists()) {
            BookInfoMod.getInstance().addBookToShelf(mBook, BookInfoMod.TypeOfAddBook.Manual);
        }
        RecentRecordMod.getInstance().insertRecentRecord(mBook);
        Logger.debug(TAG, "progress saved: " + mBook.getId() + " " + mBook.getChapterID());
    }
}
