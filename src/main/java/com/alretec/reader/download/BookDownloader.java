/*
 * A lazily created singleton that sends the book ("tushu") requests to the server and turns each
 * JSON reply into listener calls and local side effects. Each public method checks connectivity,
 * and for content and buying also storage, before calling EasyHttpClient with an inner
 * HttpCallback that carries that request's book id, file name and listener. Chapter lists go to
 * the listener and are cached in ChapterInfoMod. Chapter text is converted from HTML and written
 * to <bookId>/<fileName>.txt. Purchase replies update the stored currency total. Book info is
 * merged with the caller's shelf record, saved, and followed by CommonMethod.startShelfTask.
 */
package com.alretec.reader.download;

import android.text.TextUtils;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.BatchChapterCallback;
import com.alretec.reader.callback2.ChapterDownloadCallback;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.entities.Tushu;
import com.alretec.reader.entities.response.BatchChapterInfoResponse;
import com.alretec.reader.entities.response.BookResponse;
import com.alretec.reader.entities.response.ChapterInfoResponse;
import com.alretec.reader.entities.response.TushuRespone;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.html.HtmlTextConverter;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.HttpCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDownloader extends BaseDownloader {
    /**
     * Created on the first getInstance call and kept afterwards. It holds no per-request state,
     * because each request gets its own callback object.
     */
    private static BookDownloader instance = null;
    private final String bookType;

    // 下载图书

    private BookDownloader() {
        bookType = "book";
        // mContext comes from the application, as this singleton outlives any single screen.
        mContext = MainApplication.getContext();
    }

    public static BookDownloader getInstance() {
        if (instance == null) {
            instance = new BookDownloader();
        }
        return instance;
    }

    /**
     * 获取图书信息并加入书架
     */
    public void downloadBookInfo(int bookId, BaseBook autoBook) {
        // When offline, or when building the request throws, nothing is sent and no one is told.
        // autoBook may be null; when it is present, its shelf fields are kept in the saved record.
        if (NetworkUtils.isConnected()) {

            try {
                EasyHttpClient.request(ApiParamUtils.buildActionUrl("tushu",
                        "info"), ApiParamUtils.buildIdRequest(""+bookId),
                        new BookInfoCallback(autoBook));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文章章节目录
     *
     * @param bookId
     * @param listener
     */
    public void downloadChapters(int bookId, ChapterDownloadCallback listener) {
        // Every early failure here reaches the listener: 100000 when offline and 100002 when
        // building the request body throws JSONException.
        if (NetworkUtils.isConnected()) {
            ChapterCallback chapterCallback = null;
            try {
                Logger.debug("zzy",ApiParamUtils.buildActionUrl("tushu", "chapter") +"&"+ ApiParamUtils.buildBookIdRequest("" + bookId));
                chapterCallback = new ChapterCallback(bookId,
                        listener);
                EasyHttpClient.request(ApiParamUtils.buildActionUrl("tushu", "chapter"), ApiParamUtils
                        .buildBookIdRequest("" + bookId), chapterCallback);
            } catch (JSONException e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.onDownloadError(100002, ErrorCodes.MESSAGES
                            .get(100002));

                }
            }
        } else {
            if (listener != null) {
                listener.onDownloadError(100000, ErrorCodes.MESSAGES
                        .get(100000));
            }

        }
    }

    /**
     * 下载章节内容
     *
     * @param bookId
     * @param fileName 章节ID
     */
    public void downloadContent(int bookId, String fileName, final DownloadPaymentCallback listener) {
        // Storage is checked before the network, so with both missing the listener gets 100007.
        // Offline, the method returns with no callback. fileName is both the chapter id sent to
        // the server and the base of the saved file's name.
        if (!DeviceUtil.isStorageMounted()) {
            if (listener != null) {
                listener.onDownloadError(100007, ErrorCodes.MESSAGES
                        .get(100007));
            }
            return;
        }

        if (NetworkUtils.isConnected()) {
            try {
                Logger.debug("zzy", "下载图书:" + ApiParamUtils.buildActionUrl("tushu", "content") +ApiParamUtils.buildChapterRequest(bookId, fileName));
                ContentCallback contentCallback = new ContentCallback(bookId, fileName, listener);
                EasyHttpClient.request(ApiParamUtils.buildActionUrl("tushu", "content"), ApiParamUtils
                        .buildChapterRequest(bookId, fileName), contentCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 购买图书
     *
     * @param bookId
     * @param listener
     */
    public void buyBook(final int bookId, final DownloadPaymentCallback listener) {
        // Uses the same storage-then-network order as downloadContent. The request goes to
        // buildAppUrl("v2", "tushu", "buy") with a passid body built from bookId.
        if (!DeviceUtil.isStorageMounted()) {
            if (listener != null) {
                listener.onDownloadError(100007, ErrorCodes.MESSAGES
                        .get(100007));
            }
            return;
        }

        if (NetworkUtils.isConnected()) {
            try {
                Logger.debug("zzy", "buy tushu:" + ApiParamUtils.buildActionUrl("tushu", "buy") +ApiParamUtils.buildPassidRequest(bookId));
                BuyCallback buyCallback = new BuyCallback(bookId, listener);
                EasyHttpClient.request(ApiParamUtils.buildAppUrl("v2", "tushu", "buy"), ApiParamUtils
                        .buildPassidRequest(bookId), buyCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void batchBuy(int bookId, BatchChapterCallback listener) {
        // Uses the same v2 buy endpoint as buyBook, but with a books body. Any Exception while
        // sending is reported as 100000. Offline, the method returns with no callback.
        if (NetworkUtils.isConnected()) {
            try {
                EasyHttpClient.request(ApiParamUtils.buildAppUrl("v2", "tushu", "buy"), ApiParamUtils
                        .buildBooksRequest(""+bookId), new BatchBuyCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(100000, ErrorCodes.MESSAGES
                            .get(100000));
                }
            }
        }
    }

    /**
     * Parses the chapter-list reply with Gson into ChapterInfoResponse. Status 1 means success and
     * status 0 is a server error; any other status gives no callback.
     */
    class ChapterCallback extends HttpCallback {
        private int bookId;
        private ArrayList<ChapterInfo> chapters;
        private ChapterDownloadCallback listener;

        public ChapterCallback(int bookId, ChapterDownloadCallback listener) {
            super();
            this.bookId = bookId;
            this.listener = listener;
        }




        public void handleResponse(JSONObject jsonObject) {
            // A null reply is ignored without any callback.
            if (jsonObject != null) {
                try {

                    Gson gson = MainApplication.getGson();
                    ChapterInfoResponse chapterInfoResponse = gson
                            .fromJson(jsonObject.toString(), ChapterInfoResponse.class);

                    if (chapterInfoResponse != null) {
                        int status = chapterInfoResponse.getStatus();
                        if (status == 1) { // success
                            chapters = chapterInfoResponse.getData();
                            // A missing or empty data list ends here with no callback to the
                            // listener.
                            if (chapters != null && chapters.size() != 0 && !chapters.equals("")) {
                                // The listener is told before the chapters are stored. If the
                                // insert then throws, the catch below also sends onDownloadError
                                // 100005 after the success call.
                                if (listener != null) {
                                    listener.onDownloadSuccess(chapters);
                                }
                                // Stored under book type "2", the same type BookInfoCallback sets
                                // on shelf books.
                                ChapterInfoMod.getInstance().insertChapterInfo(chapters, bookId,
                                        "2");
                            }

                        } else if (status == 0) {
                            // getString throws JSONException when the reply has no message key,
                            // which ends as 100002 below.
                            String message = jsonObject.getString("message");
                            // Because status is 0 here, the lookup only asks whether ErrorCodes
                            // has an entry for 0. Otherwise the server's own text is passed with
                            // code 100001.
                            if (listener != null) {
                                // 服务器返回错误，显示异常信息
                                if (ErrorCodes.MESSAGES.containsKey(status)) {
                                    // 默认异常
                                    listener.onServerError(status, ErrorCodes.MESSAGES.get(status));
                                } else {
                                    // 特殊异常
                                    listener.onServerError(100001, message);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Errors from the org.json object map to 100002. Any other exception,
                    // including Gson parse errors (runtime exceptions), maps to 100005.
                    e.printStackTrace();
                    if (listener != null) {
                        // 解析异常
                        listener.onDownloadError(100002, ErrorCodes.MESSAGES
                                .get(100002));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onDownloadError(100005, ErrorCodes.MESSAGES
                                .get(100005));
                    }
                }
            }
        }

        @Override
        public void onSuccess(Object response) {
            handleResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Throwable e, String strMsg) {
            // Transport failures always map to 100000, whatever the exception.
            if (listener != null) {
                // 网络异常
                listener.onDownloadError(100000, ErrorCodes.MESSAGES
                        .get(100000));
            }
        }
    }

    /**
     * Handles one chapter's text reply. Status 1 saves the converted text to disk, 10010 calls
     * onBuy, and any other status is an error.
     */
    class ContentCallback extends HttpCallback {
        private int bookId;
        private String fileName;
        private DownloadPaymentCallback listener;

        public ContentCallback(int bookId, String fileName, DownloadPaymentCallback listener) {
            super();
            this.listener = listener;
            this.bookId = bookId;
            this.fileName = fileName;
        }



        public void handleResponse(JSONObject jsonObject) {
            try {
                    Logger.debug("zzy","tushu downloads:"+jsonObject.toString());

                if (jsonObject == null) {
                    if (listener != null) {
                        listener.onDownloadError(100006, ErrorCodes.MESSAGES
                                .get(100006));
                    }
                    return;
                }

                // A missing status, data or content key throws JSONException and ends as 100002
                // through the catch below.
                int status = jsonObject.getInt("status");
                    Logger.debug("zzy",""+status);
                if (status == 1) {
                    // 解析正文内容

                    JSONObject data = jsonObject.getJSONObject("data");
                    String content = data.getString("content");

                    // A null or empty content string gives 100006, and nothing is written.
                    if (!TextUtils.isEmpty(content)) {
                        HtmlTextConverter converter  = new HtmlTextConverter();
                        content = converter.convert(content);
                        // Currency is read only once content is known to be non-empty; a missing
                        // key throws and ends as 100002 before the file is written.
                        int currency = data.getInt("currency");
                        // The path is relative: for bookId 42 and fileName "1003",
                        // FileUtils.writeFile receives "42/" and "1003.txt".
                        String url = bookId + "/";
                        String contentFileName = fileName + ".txt";
                        Logger.debug("zzy", "url:" + url + contentFileName);
                        // The file is written before any listener check, so text is saved even
                        // with no listener. The currency total, however, is updated only when a
                        // listener exists.
                        FileUtils.writeFile(url, contentFileName, content);

                        if (listener != null) {
                            Logger.debug("zzy","success");
                            CommonMethod.setCurrencyTotal(currency);
                            // The second argument is null here; BuyCallback uses that slot for a
                            // download link instead.
                            listener.onDownloadSuccess(fileName,null);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDownloadError(100006,
                                    ErrorCodes.MESSAGES.get(100006));
                        }
                    }
                }else if( status == 10010 ){
                    // Status 10010 calls onBuy with only the file name, zeros for both numbers and
                    // no link.
                    if (listener != null) {
                       listener.onBuy(fileName,0,0,null);
                    }
                } else {
                    // Every other status, for example 0, is reported as 100004 rather than with
                    // the server's message.
                    if (listener != null) {
                        listener.onDownloadError(100004, ErrorCodes.MESSAGES
                                .get(100004));
                    }
                }
            } catch (Exception e) {
                // Anything thrown in the try, from parsing, conversion or the file write, maps to
                // 100002.
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadError(100002, ErrorCodes.MESSAGES
                            .get(100002));
                }
            }
        }

        @Override
        public void onSuccess(Object response) {
            handleResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Throwable e, String strMsg) {
            if (listener != null) {
                listener.onDownloadError(100000, ErrorCodes.MESSAGES
                        .get(100000));
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Handles a whole-book purchase reply. Success yields a download link, 10009 yields a cost for
     * onPayment, and any other status becomes an error carrying that status.
     */
    class BuyCallback extends HttpCallback {
        private DownloadPaymentCallback listener;
        private int bookId;

        public BuyCallback(int bookId, DownloadPaymentCallback listener) {
            this.listener = listener;
            this.bookId = bookId;
        }



        public void handleResponse(JSONObject jsonObject) {
            try {
                Logger.debug("zzy",jsonObject.toString());
                if (jsonObject == null) {
                    // 返回空串
                    if (listener != null) {
                        listener.onDownloadError(100006, ErrorCodes.MESSAGES
                                .get(100006));
                    }
                } else {
                    // Missing status or data keys throw and end as 100002 through the catch below.
                    int status = jsonObject.getInt("status");
                    if (status == 1) { // success
                        JSONObject data = jsonObject.getJSONObject("data");
                        String download = data.getString("download");
                        int currency = data.getInt("currency");
                        Logger.debug("zzy", "currency:" + currency);
                        // Saved before the link check, so an empty download link still updates the
                        // total but gives the listener no callback.
                        CommonMethod.setCurrencyTotal(currency);
                        if (!TextUtils.isEmpty(download)) {
                            if (listener != null) {
                                CommonMethod.setCurrencyTotal(currency);
                                // The first argument is null and the second is the link, the
                                // reverse of ContentCallback's success call.
                                listener.onDownloadSuccess(null, download);
                            }
                        }
                    } else if (status == 10009) {
                        // 余额不足, 返回值costcurrency
                        int costCurrency = jsonObject.getInt("cost_currency");
                        // cost_currency is read from the top level of the reply, not from data; a
                        // missing key throws and ends as 100002.
                        if (listener != null) {
                            listener.onPayment(null, "", costCurrency);
                        }
                    } else { // 其他错误
                        if (listener != null) {
                            // Unlike the other callbacks in this file, the raw server status is
                            // passed as the error code.
                            listener.onDownloadError(status, ErrorCodes.MESSAGES.get(status));
                        }
                    }
                }
            } catch (Exception e) {
                // Parse failures of any kind map to 100002.
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadError(100002, ErrorCodes.MESSAGES
                            .get(100002));
                }
            }
        }

        @Override
        public void onSuccess(Object response) {
            handleResponse((JSONObject) response);
        }

        @Override
        public void onFailure(Throwable e, String strMsg) {
            if (listener != null) {
                listener.onDownloadError(100000, ErrorCodes.MESSAGES
                        .get(100000));
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Turns a book-info reply into a shelf entry. book is the caller's existing record, or null.
     */
    class BookInfoCallback extends HttpCallback {
        BaseBook book;

        public BookInfoCallback(BaseBook autoBook){
            book = autoBook;
        }

        public void handleResponse(JSONObject jsonObject) {
                // A null reply, or a status other than 1, ends with no callback and no change.
                if (jsonObject != null) {
                    Gson gson = MainApplication.getGson();
                    Logger.debug("zzy",jsonObject.toString() );
                    // 填充书基本信息
                    if(gson.fromJson(jsonObject.toString(),BookResponse.class).getStatus() == 1 ) {
                        // The same string is parsed three times: as BookResponse for the status,
                        // again for the book, and as TushuRespone for the extra record saved
                        // below.
                        BaseBook baseBook = gson.fromJson(jsonObject.toString(), BookResponse.class).getData();
                        // The book gets type "2", the same type ChapterCallback stores chapters
                        // under, and over "1".
                        baseBook.setBookType("2");
                        baseBook.setOver("1");
                        Tushu tushu = gson.fromJson(jsonObject.toString(), TushuRespone.class).getData();

                        // When an existing record is given, its add time, open time and last
                        // chapter replace the server's values, so the shelf keeps the caller's
                        // timing and reading position.
                        if ( book != null){
                            baseBook.setAddTime(book.getAddTime());
                            baseBook.setOpenTime(book.getOpenTime());
                            baseBook.setChapterID(book.getChapterID());
                            baseBook.setChapterName(book.getChapterName());
                        }
                        Logger.debug("zzy","bookInfoJsonHttpResponse:book.tostring:==="+baseBook.toString());
                        // 加入书架
                        BookInfoMod.getInstance().addBookToShelf(baseBook,
                                BookInfoMod.TypeOfAddBook.Manual);
                        // Saved after the shelf entry; both records come from the same reply.
                        TushuInfoMod.getInstance().saveTushuInfo(tushu);
                        // Runs only after both saves, with the receiver action string and code
                        // 2014004.
                        CommonMethod.startShelfTask(mContext, "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
                                2014004);

                    }

                    }
        }

        @Override
        public void onSuccess(Object response) {
            handleResponse((JSONObject)response);
        }

        /**
         * Network failures are dropped, since this callback has no listener to tell.
         */
        @Override
        public void onFailure(Throwable e, String strMsg) {
        }
    }

    /**
     * Handles a batch purchase reply for a BatchChapterCallback, which unlike the other listeners
     * here also receives onFinish.
     */
    class BatchBuyCallback extends HttpCallback {
        private BatchChapterCallback listener;

        public BatchBuyCallback(BatchChapterCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object response) {
            handleResponse((JSONObject) response);
        }

        public void handleResponse(JSONObject jsonObject) {
            // A null reply throws at toString and is reported as 100006 through the catch.
            Gson gson = MainApplication.getGson();
            try {
                BatchChapterInfoResponse response = gson.fromJson(jsonObject.toString(),
                        BatchChapterInfoResponse.class);
                // On status 1, the reply is parsed again for its data. data.getMoney() is saved as
                // the currency total before onSuccess, but only when a listener is set.
                if (response.getStatus() == 1) {
                    BatchChapterInfo data = gson.fromJson(jsonObject.toString(), BatchChapterInfoResponse.class).getData();

                    if (listener != null) {
                        CommonMethod.setCurrencyTotal(data.getMoney());
                        listener.onSuccess(data);
                    }
                } else {
                    // The free-book case is recognized only by this exact server message; any
                    // other wording goes to onError with 100001 and the server text. A null
                    // message throws and becomes 100006.
                    String message = response.getMessage();
                    if (message.equals("限免书籍，不支持批量下载")) {
                        // 限免书籍
                        if (listener != null) {
                            listener.onIsFree();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(100001,
                                    jsonObject.getString("message"));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(100006,
                            ErrorCodes.MESSAGES.get(100006));
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Transport failures map to 100000.
            if (listener != null) {
                listener.onError(100000,
                        ErrorCodes.MESSAGES.get(100000));
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

}
