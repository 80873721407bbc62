/*
 * Fetches book data from the server and turns it into local state: book details go onto the shelf,
 * chapter lists go into the chapter table, and chapter text goes into files named
 * bookId/chapterId.txt. One shared instance sends every request through EasyHttp to actions of the
 * "book" module. Each request gets its own inner callback object carrying the ids and listener it
 * needs. Those callbacks parse the JSON with the application's Gson, write files or tables, and
 * report success, a purchase step, or an error code whose text comes from ErrorCodes.MESSAGES.
 * Every request method checks the network first, and the chapter-content ones check storage before
 * that.
 */
package com.alretec.reader.download;

import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.BatchChapterListener;
import com.alretec.reader.callback2.ChapterDownloadCallback;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.content.ChapterContentParser;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.entities.SingleSectionInfo;
import com.alretec.reader.entities.response.BatchChapterInfoResponse;
import com.alretec.reader.entities.response.BookResponse;
import com.alretec.reader.entities.response.ChapterInfoResponse;
import com.alretec.reader.entities.response.FreeChapterPreDownResponse;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.html.HtmlTextConverter;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.BookTagManager;
import com.alretec.reader.models.ChapterInfoMod;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.header.RequestHeaders;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.ReadingPaymentPopup;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBooks extends BaseDownloader {
    private static final String TAG = "DownloadBooks";
    /**
     * Created lazily by getInstance. All requests and callbacks share this one object and its
     * mContext.
     */
    private static DownloadBooks uniqueInstance = null;
    private final String moduleName = "book";

    private DownloadBooks() {
        // mContext comes from BaseDownloader and holds the application context. The callbacks
        // later use it for shelf broadcasts and for a string resource.
        mContext = MainApplication.getContext();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DownloadBooks getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new DownloadBooks();
        }
        return uniqueInstance;
    }

    /**
     * Receives the book-detail response. On status 1 it stores the book on the shelf, keeping the
     * reading state of the local copy it was built with.
     */
    class BookInfoCallback extends JsonObjectCallback {
        BaseBook localBook;

        public BookInfoCallback(BaseBook book) {
            localBook = book;
        }

        @Override
        public void onSuccess(Object jsonObject) {
            JSONObject response = (JSONObject) jsonObject;
            handleBookInfo(response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
        }

        public void handleBookInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                Gson gson = MainApplication.getGson();
                Logger.verbose("devuser", "下载内容：" + jsonObject.toString());
                // The JSON is parsed into BookResponse twice: once here for the status and once
                // below for the data. Only status 1 goes on.
                int status = gson.fromJson(jsonObject.toString(), BookResponse.class).getStatus();
                if (status == 1) {
                    BaseBook book = gson.fromJson(jsonObject.toString(), BookResponse.class).getData();
                    // When the caller passed its local copy, the add time, open time, current
                    // chapter id and name, and auto-buy-next flag are copied over. This keeps the
                    // fresh server data from wiping out where the user was reading.
                    if (localBook != null) {
                        book.setAddTime(localBook.getAddTime());
                        book.setOpenTime(localBook.getOpenTime());
                        book.setChapterID(localBook.getChapterID());
                        book.setChapterName(localBook.getChapterName());
                        book.setIsAutoBuyNext(localBook.getIsAutoBuyNext());
                    }

                    // Every book stored through this path gets book type "0", whatever the server
                    // sent.
                    book.setBookType("0");
                    Logger.debug("devuser", "bookInfoJsonHttpResponse:book.tostring:===" + book.toString());
                    BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);
                    // After the book is added, signals the shelf grid receiver named by this
                    // action string, passing the code 2014004.
                    CommonMethod.startShelfTask(mContext,
                            "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
                            2014004);
                }
            }
        }
    }

    /**
     * Passes no local copy, so the server's values for the reading fields are kept as returned.
     */
    public void downLoadBookInfo(final int mBookId) {
        downLoadBookInfo(mBookId, null);
    }

    public void downLoadBookInfo(final int mBookId, final BaseBook localBook) {
        Logger.debug(TAG, "mBookId:" + mBookId);
        // With no network the request is skipped and no callback runs.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                Logger.verbose(TAG, "bookInfo下载URl为：" + ApiParamUtils.buildActionUrl(moduleName, "getInfo").toString()
                        + "&" + ApiParamUtils.buildDetailRequest("" + mBookId).toString());
                // The body comes from buildDetailRequest, with the id turned into a string. A
                // JSONException while building it is only printed.
                EasyHttp.post(ApiParamUtils.buildActionUrl(moduleName, "getInfo"), ApiParamUtils.buildDetailRequest("" + mBookId),
                        new BookInfoCallback(localBook));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Handles a chapter-list response for bookId. It passes the list to the listener and then
     * saves it into the chapter table.
     */
    class ChapterListCallback extends JsonObjectCallback {

        private int bookId;
        private ChapterDownloadCallback listener;
        /**
         * Filled only when the status is 1, and kept on this callback object after handling.
         */
        private ArrayList<ChapterInfo> chapters;

        public ChapterListCallback(int bookId, ChapterDownloadCallback listener) {
            this.bookId = bookId;
            this.listener = listener;

        }

        @Override
        public void onSuccess(Object response) {
            handleChapterList((JSONObject) response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (listener != null) {
                listener.onDownloadError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }

        public void handleChapterList(JSONObject response) {
            if (response != null) {
                try {
                    Gson gson = MainApplication.getGson();
                    ChapterInfoResponse resp = gson.fromJson(response.toString(), ChapterInfoResponse.class);
                    // A null parse result ends handling without telling the listener.
                    if (resp == null) {
                        return;
                    }
                    int status = resp.getStatus();
                    // Only statuses 1 and 0 are handled. Any other status returns without calling
                    // the listener.
                    if (status == 1) {
                        chapters = resp.getData();
                        // A missing or empty list on status 1 is ignored: neither the listener nor
                        // the chapter table is touched.
                        if (null != chapters && chapters.size() != 0 && !chapters.equals("")) {
                            if (listener != null) {
                                // The listener is called before insertChapterInfo runs on the same
                                // list.
                                listener.onDownloadSuccess(chapters);
                            }
                            ChapterInfoMod.getInstance().insertChapterInfo(chapters, bookId,
                                    "0");
                        }
                    } else if (status == 0) {
                        // If the response has no "message" field, getString throws and the catch
                        // below reports 100002.
                        String message = response.getString("message");
                        if (listener != null) {
                            // status is always 0 in this branch. So this lookup succeeds only if
                            // ErrorCodes.MESSAGES has an entry for 0; otherwise the server's own
                            // message is sent under 100001.
                            if (ErrorCodes.MESSAGES.containsKey(status)) {
                                //服务端错误
                                listener.onServerError(status,
                                        ErrorCodes.MESSAGES.get(status));
                            } else {
                                listener.onServerError(100001, message);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other parse or read failure in this handler reaches the listener as
                    // 100002.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onDownloadError(100002,
                                ErrorCodes.MESSAGES.get(100002));
                    }
                }
            }
        }

    }

    /**
     * Requests a book's chapter list through the getChapter action, sending mBatchChapter as
     * given. Failures before the request reach the listener: 100002 when building the body throws,
     * and 100000 when there is no network.
     */
    public void downChapter4NetWork(final int bookId, final String mBatchChapter,
            ChapterDownloadCallback listener) {
        Logger.verbose(TAG, "下载目录的bookID和chapterID：" + bookId + "," + mBatchChapter);
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                Logger.verbose(TAG, "下载目录URL："
                        + ApiParamUtils.buildActionUrl(moduleName, "getChapter") + "&"
                        + ApiParamUtils.buildBookChapterRequest("" + bookId, "" + mBatchChapter));
                ChapterListCallback callback = new ChapterListCallback(bookId, listener);
                EasyHttp.post(ApiParamUtils.buildActionUrl(moduleName, "getChapter"),
                        ApiParamUtils.buildBookChapterRequest("" + bookId, "" + mBatchChapter), callback);

            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadError(100002,
                            ErrorCodes.MESSAGES.get(100002));
                }
            }
        } else {
            if (listener != null) {
                listener.onDownloadError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }
    }

    /**
     * Defaults isTryRead to 0.
     */
    public void downloadChapter(int bookId, String downChapterId, String bookName,
            int downloadOrOpen, DownloadPaymentCallback listener) {
        downloadChapter(bookId, downChapterId, bookName, downloadOrOpen,
                0, listener);
    }

    public void downloadChapter(int bookId, String chapterID, String bookName, int downloadOrOpen,
            int isTryRead, DownloadPaymentCallback listener) {
        // Passes an empty openChapterId, which picks the POST branch in the full form.
        downloadChapter(bookId, chapterID, bookName, downloadOrOpen, isTryRead, listener, "");
    }

    /**
     * Fetches one chapter's text. Storage is checked before the network, so missing storage
     * reports 100007 even when offline. The response goes to SingleChapterCallback, which keeps
     * chapterID for the file name and the listener calls.
     */
    public void downloadChapter(final int bookId, String chapterID, String bookName,
            int downloadOrOpen, int isTryRead, DownloadPaymentCallback listener,
            String openChapterId) {
        if (!DeviceUtil.isStorageReady()) {
            if (listener != null) {
                listener.onDownloadError(100007,
                        ErrorCodes.MESSAGES.get(100007));
            }
            return;
        }
        Logger.info(TAG, "downloadChapter open or pre downChapterId：" + chapterID);
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                Logger.info(TAG, "单节下载URl为：" + ApiParamUtils.buildActionUrl(moduleName, "getChapterContent").toString() + "&"
                        + ApiParamUtils.buildBuyChapterRequest(bookId, chapterID, isTryRead).toString());
                SingleChapterCallback singleChapterCallback = new SingleChapterCallback(bookId,
                        chapterID, bookName,
                        listener);
                if (!TextUtils.isEmpty(openChapterId)) {
                    // a non-empty value is requested directly as the URL, with the user's authorization header
                    RequestHeaders hearders = new RequestHeaders();
                    // The header carries the current token from UserManager. This GET sends
                    // neither chapterID nor isTryRead; only the callback holds chapterID.
                    hearders.addHeader("AUTHORIZATION", UserManager.getInstance().getToken());
                    EasyHttp.getWithHeaders(openChapterId, hearders, singleChapterCallback);

                } else {
                    // Otherwise posts book id, chapter id and try-read flag to the v2
                    // getChapterContent2 endpoint.
                    EasyHttp.post(ApiParamUtils.buildAppUrl("v2", moduleName, "getChapterContent2"),
                            ApiParamUtils.buildBuyChapterRequest(bookId, chapterID, isTryRead), singleChapterCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onDownloadError(100002,
                        ErrorCodes.MESSAGES.get(100002));
            }
        } else {
            if (listener != null) {
                listener.onDownloadError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }
    }

    /**
     * Handles a preload response that holds several chapters. Each chapter with readable text is
     * written to its own file, then the listener is told once, for openChapterId only.
     */
    class FreeChapterCallback extends JsonObjectCallback {

        private DownloadPaymentCallback listener;
        private int bookId;
        private String openChapterId;
        private String downChapterId;
        private String bookName;

        public FreeChapterCallback(int bookId, String openChapterId, String downChapterId,
                String bookName,
                DownloadPaymentCallback listener) {
            this.listener = listener;
            this.bookId = bookId;
            this.openChapterId = openChapterId;
            this.downChapterId = downChapterId;
            this.bookName = bookName;
        }

        @Override
        public void onSuccess(Object response) {
            handleFreeChapters((JSONObject) response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (listener != null) {
                listener.onDownloadError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        public void handleFreeChapters(JSONObject jsonObject) {
            Logger.debug(TAG, "免费章节下载");
            try {
                Gson gson = MainApplication.getGson();
                Logger.info(TAG, "downloads:" + jsonObject.toString());
                FreeChapterPreDownResponse dfcinfo = gson.fromJson(jsonObject.toString(),
                        FreeChapterPreDownResponse.class);
                // A null parse result is reported as 100006.
                if (dfcinfo == null) {
                    if (listener != null) {
                        listener.onDownloadError(100006,
                                ErrorCodes.MESSAGES.get(100006));
                    }
                    return;
                }
                int state = dfcinfo.getStatus();
                Logger.debug(TAG, state + "");
                String message = dfcinfo.getMessage();
                if (state == 1) {
                    // Each item is written as bookId/chapter_id.txt. An item whose parsed text is
                    // empty reports 100006, but the loop keeps going with the rest. So one
                    // response can give several errors and then a success.
                    for (FreeChapterPreDownResponse.SingleChapter singleChapter : dfcinfo.getData()) {
                        int chapter_id = singleChapter.getChapter_id();
                        String chapterContent = singleChapter.getContent();
                        // Parsing runs first, and the HTML-to-text conversion runs only if the
                        // parsed text is not empty.
                        chapterContent = ChapterContentParser.parse(chapterContent);
                        if (!TextUtils.isEmpty(chapterContent)) {
                            String content = new HtmlTextConverter().convert(chapterContent);
                            Logger.debug(TAG, "url:" + bookId + "/" + chapter_id + ".txt");
                            // Text that converts to an empty string or to a bare empty paragraph
                            // is not written, and no error is reported for it.
                            if (!content.equals("") && !content.equals("<p></p>")) {
                                FileUtils.writeFile(bookId + "/", chapter_id
                                        + ".txt", content);
                            }
                        } else {
                            if (listener != null) {
                                listener.onDownloadError(100006,
                                        ErrorCodes.MESSAGES.get(100006));
                            }
                        }
                    }
                    // Success is reported only when openChapterId was given. With an empty one,
                    // the preload finishes without a success callback.
                    if (!TextUtils.isEmpty(openChapterId)) {
                        if (listener != null) {
                            Logger.debug(TAG, "success open or pre will open：" + listener + "___" + "openChapterId："
                                    + openChapterId);
                            listener.onDownloadSuccess(openChapterId, null);
                        }
                    }
                } else if (state == 0) {
                    if (listener != null) {
                        listener.onDownloadError(100004, message);
                    }
                }
            } catch (Exception e) {
                // A null data list or a null item throws inside the loop and is reported as
                // 100002.
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadError(100002,
                            ErrorCodes.MESSAGES.get(100002));
                }
            }
        }
    }

    /**
     * Asks preloadChapterContent for chapters around downChapterId. It passes downloadOrOpen in
     * the third slot of buildBuyChapterRequest, where downloadChapter passes isTryRead.
     */
    public void downloadFreeChapters(int bookId, String openChapterId, String downChapterId,
            String bookName,
            int downloadOrOpen, DownloadPaymentCallback listener) {
        if (!DeviceUtil.isStorageReady()) {
            if (listener != null) {
                listener.onDownloadError(100007,
                        ErrorCodes.MESSAGES.get(100007));
            }
            return;
        }
        Logger.info(TAG, "downloadFreeChapters open or pre chapterId：" + downChapterId);
        // Unlike downloadChapter, this method calls no listener when the network is unavailable.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                FreeChapterCallback fcallback = new FreeChapterCallback(bookId, openChapterId,
                        downChapterId, bookName,
                        listener);
                EasyHttp.post(
                        ApiParamUtils.buildActionUrl(moduleName, "preloadChapterContent"),
                        ApiParamUtils.buildBuyChapterRequest(bookId, downChapterId, downloadOrOpen), fcallback);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onDownloadError(100002,
                        ErrorCodes.MESSAGES.get(100002));
            }
        }
    }

    /**
     * Turns a single-chapter response into one of four outcomes: the chapter file is written, the
     * listener is asked to buy, the listener is asked to pay, or an error code is reported.
     */
    class SingleChapterCallback extends JsonObjectCallback {

        private DownloadPaymentCallback listener;
        private int bookId;
        private String chapterId;
        private String bookName;

        public SingleChapterCallback(int bookId, String chapterId, String bookName,
                DownloadPaymentCallback listener) {
            this.listener = listener;
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.bookName = bookName;
        }

        @Override
        public void onSuccess(Object response) {
            handleSingleChapter((JSONObject) response);
        }


        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Throwable error, String content) {
            error.printStackTrace();
            if (listener != null) {
                listener.onDownloadError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }

        @Override
        public void onFinish() {
        }

        public void handleSingleChapter(JSONObject jsonObject) {
            Logger.debug(TAG, "单章下载成功0");
            try {
                Gson gson = MainApplication.getGson();
                Logger.debug(TAG, "downloads:" + jsonObject.toString());
                SingleSectionInfo dinfo = gson.fromJson(jsonObject.toString(),
                        SingleSectionInfo.class);
                if (dinfo == null) {
                    if (listener != null) {
                        listener.onDownloadError(100006,
                                ErrorCodes.MESSAGES.get(100006));
                    }
                    return;
                }
                int state = dinfo.getStatus();
                Logger.debug(TAG, state + "");
                String message = dinfo.getMessage();
                // A discount string, when present, replaces the list price. For example, price 20
                // with discountCurrency "15" gives price 15. A non-numeric discount throws here
                // and is reported as 100002.
                int price = dinfo.getPrice();
                String discountCurrency = dinfo.getDiscountCurrency();
                if (!TextUtils.isEmpty(discountCurrency)) {
                    price = Integer.parseInt(discountCurrency);
                }
                int is_buy = dinfo.getIs_buy();
                // On status 1, any content means the chapter can be read. With no content, is_buy
                // decides: 1 goes to onBuy, 0 goes to onPayment, and any other value is error
                // 100006.
                if (state == 1) {
                    String chapterContent = dinfo.getContent();
                    int currencyTotal = dinfo.getCurrency();
                    if (null != chapterContent) {
                        chapterContent = ChapterContentParser.parse(chapterContent);
                        if (!TextUtils.isEmpty(chapterContent)) {
                            String content = new HtmlTextConverter().convert(chapterContent);
                            Logger.debug(TAG, "url:" + bookId + "/" + chapterId + ".txt");
                            if (!content.equals("") && !content.equals("<p></p>")) {
                                FileUtils.writeFile(bookId + "/", chapterId
                                        + ".txt", content);
                            }
                        } else {
                            if (listener != null) {
                                listener.onDownloadError(100006,
                                        ErrorCodes.MESSAGES.get(100006));
                            }
                            // Empty parsed text stops here, before the balance or the tag count is
                            // updated.
                            return;
                        }

                        // The balance is stored only when a listener is present, but the tag count
                        // below is updated either way.
                        if (listener != null) {
                            Logger.debug(TAG, "success");

                            // A negative balance is treated as absent, and the stored total is
                            // left as it was.
                            if (currencyTotal >= 0) {
                                CommonMethod.setCurrencyTotal(currencyTotal);
                            }
                            listener.onDownloadSuccess(chapterId, null);
                        }
                        // Only a positive price, after the discount is applied, counts as a bought
                        // chapter. For example, a discount of "0" means the tag count is not
                        // increased.
                        if (price > 0) {
                            BookTagManager.getInstance().updataTagCountById(bookId, "0", BookTagManager.TagUpdateType.BUY_CHAPTER, 1);
                        }
                    } else if (is_buy == 1) {
                        if (listener != null) {
                            // The parsed info is stored in ReadingPaymentPopup through a static
                            // setter before onBuy is called.
                            ReadingPaymentPopup.setSingleSectionInfo(dinfo);
                            listener.onBuy(chapterId, price, currencyTotal, dinfo);
                        }
                    } else if (is_buy == 0) {
                        if (listener != null) {
                            listener.onPayment(chapterId, bookName, price);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDownloadError(100006,
                                    ErrorCodes.MESSAGES.get(100006));
                        }
                    }

                } else if (state == 0) {
                    if (listener != null) {
                        // Two fixed server messages go to the payment flow instead of an error:
                        // one literal, and one built from the currency string resource plus a
                        // fixed suffix.
                        if (null != message && message.equals("购买失败")) {
                            listener.onPayment(chapterId, bookName, price);
                        } else if (null != message && message.equals(mContext.getString(com.alretec.reader.R.string.currency) + "不足")) {
                            listener.onPayment(chapterId, bookName, price);
                        } else {
                            // Any other status-0 message first signals the shelf grid receiver
                            // with code 2014002, then reports the server's message under 100004.
                            CommonMethod.startShelfTask(mContext,
                                    "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
                                    2014002);
                            listener.onDownloadError(100004, message);
                        }
                    }
                } else {
                    // Statuses other than 0 and 1 report the stock 100004 text rather than the
                    // server's message.
                    if (listener != null) {
                        listener.onDownloadError(100004,
                                ErrorCodes.MESSAGES.get(100004));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadError(100002,
                            ErrorCodes.MESSAGES.get(100002));
                }
            }
        }
    }

    /**
     * Asks the downloadBatchChapters action for batch details, sending bookId, bookName and
     * batchNum as strings. The call uses EasyHttp.postWithType with 1 as its type argument.
     */
    public void getBatchChapterInfo(int bookId, String bookName, int batchNum,
            BatchChapterListener listener) {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                Logger.verbose(TAG, "下载目录信息：" + ApiParamUtils.buildActionUrl(moduleName, "downloadBatchChapters") + "&"
                        + ApiParamUtils.buildChapterCountRequest("" + bookId, "" + bookName, "" + batchNum));
                EasyHttp.postWithType(ApiParamUtils.buildActionUrl(moduleName, "downloadBatchChapters"),
                        ApiParamUtils.buildChapterCountRequest("" + bookId, "" + bookName, "" + batchNum), 1, new BatchChapterCallback(
                                listener));
            } catch (Exception e) {
                // This catch calls only onError, while the offline branch below calls both onError
                // and onFinish.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(100000,
                            ErrorCodes.MESSAGES.get(100000));
                }
            }
        } else {
            if (listener != null) {
                listener.onError(100000,
                        ErrorCodes.MESSAGES.get(100000));
                listener.onFinish();
            }
        }
    }

    /**
     * Passes the batch-info response on to a BatchChapterListener. The listener's onFinish is
     * called whenever EasyHttp calls this callback's onFinish.
     */
    class BatchChapterCallback extends JsonObjectCallback {

        private BatchChapterListener listener;

        public BatchChapterCallback(BatchChapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object response) {
            handleBatchResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (listener != null) {
                listener.onError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }

        @Override
        public void onFinish() {
            if (null != listener) {
                listener.onFinish();
            }
        }

        public void handleBatchResponse(JSONObject jsonObject) {
            Gson gson = MainApplication.getGson();
            BatchChapterInfo bcinfo;
            try {
                // A null parse result makes getStatus throw, and that falls through to the catch
                // as 100006.
                BatchChapterInfoResponse resp = gson.fromJson(jsonObject.toString(), BatchChapterInfoResponse.class);
                int resultCode = resp.getStatus();
                if (resultCode == 1) {
                    // The JSON is parsed a second time to take the data for status 1.
                    bcinfo = gson.fromJson(jsonObject.toString(), BatchChapterInfoResponse.class)
                            .getData();
                    if (listener != null) {
                        listener.onSuccess(bcinfo);
                    }
                } else if (resp.getMessage().equals("限免书籍，不支持批量下载")) {//限免书籍
                    if (listener != null) {
                        listener.onIsFree();
                    }
                } else {
                    if (listener != null) {
                        // Any other message is read again from the raw JSON and reported under
                        // 100001.
                        listener.onError(100001, jsonObject.getString("message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    // Parse failures and missing fields in this handler all reach the listener as
                    // 100006.
                    listener.onError(100006,
                            ErrorCodes.MESSAGES.get(100006));
                }
            }
        }

    }

}
