/*
 * Runs a three-step, resumable flow that grants one stored book id for free: ask the server
 * whether it may be given, download and unpack its zip with the returned token, then tell the
 * server the download finished. Each step's outcome is written to SharedPreferences as soon as it
 * is known, so startAutoRunning can read those flags after a restart and resume at the first
 * unfinished step. The check callback starts the download, and the download handler starts the
 * notify call on success. Retry counters held in fields limit how often each step repeats, and
 * isFree answers other code from the cached id and check result.
 */
package com.alretec.reader.models;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.FileDownloader;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.encrypt.KeyUtils;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.SystemUiUtils;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.ZipUtils;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.JsonObjectCallback;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeDownloadMod extends BaseMod {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FreeDownloadMod instance = null;
    private static final String TAG = "FreeDownloadMod";

    /**
     * All state fields are seeded from preferences when the instance is built, so a previous run's
     * progress carries over; each setter below updates the field and its preference key together.
     */
    private SharedPreferences mSp = MainApplication.getSharePrefer();
    /**
     * A value of 0 means no book is set, and startAutoRunning stops on it.
     */
    private int mBookId = mSp.getInt(FreeDownloadMod.FREE_BOOK_ID, 0);
    private boolean mIsChecked = mSp.getBoolean(FREE_CHECK_IS_OVER, false);
    private int mCheckResult = mSp.getInt(FREE_CHECK_RESULT, 0);
    private String mCheckSuccessToken = mSp.getString(FREE_CHECK_SUCCESS_TOKEN, null);
    private boolean mDownloadIsSuccess = mSp.getBoolean(FREE_DOWNLOAD_IS_SUCCESS, false);
    private boolean mNotifyIsSuccess = mSp.getBoolean(FREE_NOTIFY_IS_SUCCESS, false);
    private static final String FREE_BOOK_ID = "free_book_id";
    private static final String FREE_CHECK_IS_OVER = "free_check_is_over";
    private static final String FREE_CHECK_RESULT = "free_check_result";
    private static final String FREE_CHECK_SUCCESS_TOKEN = "free_check_success_token";
    private static final String FREE_DOWNLOAD_IS_SUCCESS = "free_download_is_success";
    private static final String FREE_NOTIFY_IS_SUCCESS = "free_notify_is_success";
    /**
     * Time in milliseconds of the last startAutoRunning call that passed the throttle; kept in
     * preferences so it holds across restarts.
     */
    private static final String START_RUNNING_TIME = "start_running_time";
    /**
     * The download and notify counters start at 0 and are set to 2 just before their step is
     * started; mInvalidUrlRetryTime starts at 2 and is not reset per check.
     */
    private int mDownloadRetryTime;
    private int mInvalidUrlRetryTime = 2;
    private int mNotifyRetryTime;

    private static final long RUNNING_INTERVAL = 30000L;  // 每隔多久自动执行一次


    public static FreeDownloadMod getInstance() {
        if (FreeDownloadMod.instance == null) {
            FreeDownloadMod.instance = new FreeDownloadMod();
        }
        return FreeDownloadMod.instance;
    }

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    FreeDownloadMod() {
    }

    /**
     * Setting a new id leaves the check, download and notify flags as they are.
     */
    public void setFreeBookId(int bookId) {
        mBookId = bookId;
        // commit() writes synchronously, so the value is on disk before this returns.
        mSp.edit().putInt(FREE_BOOK_ID, bookId).commit();
    }

    private void setCheckIsOver(boolean isOver) {
        mIsChecked = isOver;
        mSp.edit().putBoolean(FREE_CHECK_IS_OVER, isOver).commit();
    }

    private void setCheckResult(int result) {
        mCheckResult = result;
        mSp.edit().putInt(FREE_CHECK_RESULT, result).commit();
    }

    private void setCheckSuccessToken(String token) {
        mCheckSuccessToken = token;
        mSp.edit().putString(FREE_CHECK_SUCCESS_TOKEN, mCheckSuccessToken).commit();
    }

    private void setDownloadIsSuccess(boolean result) {
        mDownloadIsSuccess = result;
        mSp.edit().putBoolean(FREE_DOWNLOAD_IS_SUCCESS, mDownloadIsSuccess).commit();
    }

    private void setNotifyIsSuccess(boolean result) {
        mNotifyIsSuccess = result;
        mSp.edit().putBoolean(FREE_NOTIFY_IS_SUCCESS, result).commit();
    }

    /**
     * Records the book as checked and refused, which sends startAutoRunning into its "not free"
     * branch from then on.
     */
    private void forceNotFree() {
        setCheckIsOver(true);
        setCheckResult(0);
    }

    /**
     * The zip password is KeyUtils.encode of a fixed prefix followed by the decimal book id, so it
     * changes with mBookId; the id must still be the downloaded one when unpacking.
     */
    private String getPasswd() {
        return KeyUtils.encode("SALT_PLACEHOLDER" + mBookId);
    }

    /**
     * 是否是赠送书籍
     */
    public boolean isFree(int bookId) {
        // True only for the stored id after a check returned status 1; any other id, an unchecked
        // state or a refusal gives false.
        return bookId == mBookId && mCheckResult == 1;
    }

    public void startAutoRunning() {
        // Throttle: for example, a last run at t=10000 and now=35000 gives 25000 < 30000, so
        // nothing happens; with no stored time the default 0 lets the first call through.
        if (System.currentTimeMillis() - mSp.getLong(START_RUNNING_TIME, 0) < RUNNING_INTERVAL) {
            return;
        }
        // The time is saved before the background work runs, so even a run that fails blocks the
        // next one for 30 seconds.
        mSp.edit().putLong(START_RUNNING_TIME, System.currentTimeMillis()).commit();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (mBookId == 0) {
                    Logger.debug(TAG, "startAutoRunning :bookId == 0");
                    return;
                }
                // Branches go from the most advanced state down: notified or refused means done,
                // unchecked means check, and free but not downloaded means check again; only
                // downloaded but not notified goes straight to notify.
                if (mNotifyIsSuccess) {
                    Logger.debug(TAG, "startAutoRunning 该用户已通知成功");
                } else if (mIsChecked && mCheckResult == 0) {
                    Logger.debug(TAG, "startAutoRunning 已校验该用户不赠送书籍");
                } else if (!mIsChecked) {
                    Logger.debug(TAG, "startAutoRunning :!isCheck");
                    doStepOne_Check(mBookId);
                } else if (mIsChecked && mCheckResult == 1 && !mDownloadIsSuccess) {
                    Logger.debug(TAG, "startAutoRunning :下载重试");
                    Logger.debug(TAG, "startAutoRunning :重试时重新获取Token");
                    doStepOne_Check(mBookId);
                } else if (mDownloadIsSuccess && !mNotifyIsSuccess) {
                    Logger.debug(TAG, "startAutoRunning :通知重试");
                    // Allows up to two more notify calls after transport failures in this run.
                    mNotifyRetryTime = 2;
                    doStepthree_Notify();
                }
            }
        });
    }

    /**
     * 步骤1 校验bookId是否可以赠送
     *
     * @param bookId
     */
    public void doStepOne_Check(int bookId) {
        Logger.debug(TAG, "doStepOne_Check start");
        // Returns without contacting the server when KhaosJudgement gives null; mIsChecked stays
        // false, so a later startAutoRunning tries the check again.
        if (InviteCodeMod.getInstance().KhaosJudgement() == null) {
            Logger.debug(TAG, "doStepOne_Check KhaosJudgement return");
            return;
        }

        EasyHttpClient
                .request(ApiParamUtils.buildActionUrl("book", "apiCheckDownloadBook"), ApiParamUtils.buildBookIdIntRequest(bookId), new JsonObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.debug(TAG, "doStepOne_Check onSuccess");
                        // Marked checked before parsing, so a null body or bad JSON leaves the
                        // book recorded as not free and it is never checked again automatically.
                        setCheckIsOver(true);
                        if (response == null) {
                            setCheckResult(0);
                            return;
                        }
                        try {
                            //status 0:不可赠送 1:可以赠送
                            int status = response.getInt("status");
                            if (status == 0) {
                                Logger.debug(TAG, "doStepOne_Check onSuccess : 不可下载.");
                                setCheckResult(0);
                            } else if (status == 1) {
                                Logger.debug(TAG, "doStepOne_Check onSuccess : 可下载.");
                                // The "data" value must be a JSONObject holding "token"; a missing
                                // key throws JSONException and ends as result 0.
                                JSONObject data = (JSONObject) response.get("data");
                                String token = data.getString("token");
                                Logger.debug(TAG, "doStepOne_Check onSuccess : token received");
                                setCheckResult(1);
                                // The token is stored so failed downloads (message 201) can be
                                // retried without a new check.
                                setCheckSuccessToken(token);
                                // 广播校验成功事件
                                EventBus.getDefault().post(new StatusCode(10001));
                                // Arms two download retries before this download starts.
                                mDownloadRetryTime = 2;
                                doSteptwo_Download(token);
                            } else {
                                Logger.debug(TAG, "doStepOne_Check onSuccess : 不可下载.");
                                setCheckResult(0);
                            }
                        } catch (JSONException e) {
                            Logger.debug(TAG, "doStepOne_Check onSuccess : JSONException.");
                            setCheckResult(0);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String responseInfo) {
                        // A transport failure changes no state; mIsChecked stays false, so the
                        // next startAutoRunning repeats the check.
                        Logger.debug(TAG, "onFailure1");
                    }

                    @Override
                    public void onStart() {
                        Logger.debug(TAG, "onStart");
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        Logger.debug(TAG, "onFinish");
                        super.onFinish();
                    }
                });

    }

    /**
     * 步骤2 下载bookId
     */
    public void doSteptwo_Download(String token) {
        Logger.debug(TAG, "doSteptwo_Download start");
        // The token is appended unencoded as the "param" query value.
        String apiUrl = ApiParamUtils.buildActionUrl("book", "apiDownloadBook") + "&param=" + token;
        // Uses mBookId rather than a parameter; the result arrives later as a message to
        // mDownloadHandler.
        downloadZip(mBookId, apiUrl, mDownloadHandler);
    }

    /**
     * 步骤3 通知服务器
     */
    public void doStepthree_Notify() {
        Logger.debug(TAG, "doStepthree_Notify start");
        EasyHttpClient
                .request(ApiParamUtils.buildActionUrl("book", "apiNoticeDownloadBook"), ApiParamUtils.buildBookIdIntRequest(mBookId), new JsonObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.debug(TAG, "doStepthree_Notify onSuccess : " + response);
                        // A null body, status 0 or any other non-1 status records failure; since
                        // the download flag stays true, the next startAutoRunning retries the
                        // notify.
                        if (response == null) {
                            setNotifyIsSuccess(false);
                            return;
                        }
                        try {
                            //status 0:失败 1:成功
                            int status = response.getInt("status");
                            if (status == 0) {
                                Logger.debug(TAG, "doStepthree_Notify onSuccess : 通知失败.");
                                setNotifyIsSuccess(false);
                            } else if (status == 1) {
                                Logger.debug(TAG, "doStepthree_Notify onSuccess : 通知成功.");
                                setNotifyIsSuccess(true);
                            } else {
                                Logger.debug(TAG, "doStepthree_Notify onSuccess : 通知失败.");
                                setNotifyIsSuccess(false);
                            }
                        } catch (JSONException e) {
                            Logger.debug(TAG, "doStepthree_Notify onSuccess : JSONException.");
                            setNotifyIsSuccess(false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String responseInfo) {
                        Logger.debug(TAG, "onFailure1");
                        // Only transport failures use this counter; starting at 2 it allows at
                        // most three calls in one run.
                        if (mNotifyRetryTime > 0) {
                            mNotifyRetryTime--;
                            doStepthree_Notify();
                        }
                    }

                    @Override
                    public void onStart() {
                        Logger.debug(TAG, "onStart");
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        Logger.debug(TAG, "onFinish");
                        super.onFinish();
                    }
                });

    }

    private void downloadZip(int bookId, String downloadUrl, Handler handler) {
        // The file is named "<bookId>.zip", the name the success branch looks for under the cache
        // directory.
        FileDownloader downloader = new FileDownloader(downloadUrl, bookId + ".zip", 1,
                handler, bookId);
        downloader.start();
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the instance; message 200 carries the downloaded size in arg1 and 201 reports
     * failure.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    //下载成功
                    final int size = msg.arg1;
                    // The file checks and unzipping run on a ThreadUtil thread, not on the
                    // handler's thread.
                    ThreadUtil.execute((new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "doSteptwo_Download DOWNLOAD_ZIP_SUC");
                            File zipFile = new File(AppConstants
                                    .FILE_CACHE_DIR_PATH + "/wtzwReader/file/" + mBookId + ".zip");
                            if (!zipFile.exists()) {
                                Logger.debug(TAG, "doSteptwo_Download !zipFile.exists()");
                                setDownloadIsSuccess(false);
                                return;
                            }
                            Logger.debug(TAG, "doSteptwo_Download size：" + size);
                            // A file under 1024 bytes counts as invalid: it is deleted and the
                            // check rerun for a new token. From 2 the counter goes 1 and then 0,
                            // each time with a recheck; the third small file resets it to 2
                            // without a recheck.
                            if (size < 1024) {
                                Logger.debug(TAG, "doSteptwo_Download 存在 && 文件过小");
                                setDownloadIsSuccess(false);
                                zipFile.delete();
                                //重试保底
                                if (mInvalidUrlRetryTime <= 0) {
                                    mInvalidUrlRetryTime = 2;
                                } else {
                                    mInvalidUrlRetryTime--;
                                    doStepOne_Check(mBookId);
                                }
                            } else {
                                // The success flag is set before unzipping, so a ZipException
                                // still counts as downloaded and the notify goes ahead.
                                setDownloadIsSuccess(true);
                                // The notify call uses mNotifyRetryTime as it stands, which stays
                                // 0 unless startAutoRunning set it, so a transport failure here
                                // may not be retried in this run.
                                SystemUiUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doStepthree_Notify();
                                    }
                                });
                                try {
                                    Logger.debug(TAG, "doSteptwo_Download 解压开始");
                                    ZipUtils.unzipToSiblingFolder(zipFile, getPasswd());
                                    Logger.debug(TAG, "doSteptwo_Download 解压结束" + " 格式化结束");
                                } catch (ZipException e) {
                                    e.printStackTrace();
                                }
                                // The zip is deleted whether or not unpacking succeeded.
                                zipFile.delete();
                            }
                        }
                    }));
                    break;
                case 201:
                    //下载失败
                    Logger.debug(TAG, "doSteptwo_Download DOWNLOAD_ZIP_SUC_ERR");
                    setDownloadIsSuccess(false);
                    // Retries with the stored token while the counter lasts; starting at 2, that
                    // allows three downloads in total.
                    if (mDownloadRetryTime > 0) {
                        mDownloadRetryTime--;
                        doSteptwo_Download(mCheckSuccessToken);
                    }
                    break;
            }
        }
    };

}
