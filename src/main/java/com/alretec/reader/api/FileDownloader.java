/*
 * Downloads one URL into a file on a pool thread and reports the outcome to an Android Handler.
 * start hands a DownloadTask to ThreadUtil. The task reads the response body in order into the
 * file at savePath, counting bytes in downloadedLength against the Content-Length held in
 * totalLength. Results reach the handler as message what 200 (all bytes received, with the count
 * in arg1) or 201 (body too short, length unknown or 1024 bytes or less, or an exception). cancel
 * sets a flag that the copy loop checks after each read; the loop then stops without sending any
 * message.
 */
package com.alretec.reader.api;

import android.os.Handler;
import android.os.Message;

import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ThreadUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{

    /**
     * Set by cancel from another thread. The copy loop tests it after every read and stops,
     * leaving the partly written file in place.
     */
    public boolean cancelled;
    /**
     * Bytes written so far in this run. The 200 message carries this value in arg1.
     */
    private int downloadedLength;
    private Handler handler;
    public String savePath;
    public int taskId;
    /**
     * Content-Length of the response. It is -1 when the server sends none, and run then reports
     * 201 without copying.
     */
    private int totalLength;
    public String url;
    private static final String logTag = "DownLoaderTask";

    /**
     * Both counters start at zero. handler may be null, in which case run sends no messages at
     * all.
     */
    public FileDownloader(String url, String savePath, int taskId, Handler handler, int threadCount)
    {
        this.totalLength = 0;
        this.downloadedLength = 0;
        this.url = url;
        this.savePath = savePath;
        this.taskId = taskId;
        this.handler = handler;
    }

    private void preallocateFile()
    {
        try
        {
            URL downloadUrl = new URL(this.url);
            Logger.verbose(logTag, "下载文件URl：" + this.url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", AppConstants.USER_AGENT);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            Logger.debug(logTag, "conn.getResponseCode(++==" + conn.getResponseCode());
            this.totalLength = conn.getContentLength();
            Logger.verbose(logTag, "下载文件大小：" + totalLength);
            if (this.totalLength == -1)
            {
            }
            RandomAccessFile fileSteam = new RandomAccessFile(FileUtils.createAppFile(this.savePath), "rwd");
            fileSteam.setLength(this.totalLength);
            fileSteam.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once. The transfer runs on a thread from ThreadUtil and reports only through the
     * handler.
     */
    public void start()
    {
        ThreadUtil.execute(new DownloadTask());
    }

    /**
     * This only stops the copy loop. No message reaches the handler afterwards, and bytes already
     * written stay in the file.
     */
    public void cancel()
    {
        this.cancelled = true;
    }

    class DownloadTask implements Runnable
    {

        public DownloadTask()
        {
        }

        @Override
        public void run()
        {
            try
            {
                URL downloadUrl = new URL(FileDownloader.this.url);
                Logger.verbose(FileDownloader.logTag, "下载文件URl：" + FileDownloader.this.url);
                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("user-agent", AppConstants.USER_AGENT);
                // identity asks for an uncompressed body, so the byte count can be compared with
                // Content-Length.
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Adds the current user's authorization value from UserManager to the request.
                conn.setRequestProperty("AUTHORIZATION", UserManager.getInstance().getAuthorization());
                conn.connect();
                FileDownloader.this.totalLength = conn.getContentLength();
                Logger.verbose(FileDownloader.logTag, "下载文件大小：" + FileDownloader.this.totalLength);
                // Bodies of 1024 bytes or fewer, and a missing length (-1), skip the copy and fall
                // through to the 201 below.
                if (FileDownloader.this.totalLength > 1024)
                {
                    InputStream input = conn.getInputStream();
                    // The buffer holds 512,000 bytes. A read may return fewer, and only len bytes
                    // are written each time.
                    byte[] buffer = new byte[512000];
                    RandomAccessFile fileSteam = new RandomAccessFile(FileUtils.createAppFile(FileDownloader.this.savePath), "rwd");
                    // Writing starts at offset 0 on every run, so a second run overwrites the file
                    // rather than resuming it.
                    fileSteam.seek(0);
                    while (true)
                    {
                        int len = input.read(buffer);
                        // A cancel is seen only after the current read returns, and the bytes from
                        // that read are not written.
                        if (len == -1 || FileDownloader.this.cancelled)
                        {
                            break;
                        }

                        fileSteam.write(buffer, 0, len);
                        // For example, a 1,200,000-byte body read as 512,000, 512,000 and 176,000
                        // bytes reaches 1,200,000 on the third write, and that write triggers the
                        // 200 message.
                        FileDownloader.this.downloadedLength = len + FileDownloader.this.downloadedLength;
                        Logger.verbose(FileDownloader.logTag, "当前下载大小：" + FileDownloader.this.downloadedLength);
                        // Success is sent only on an exact match, so a server that sends more
                        // bytes than it declared produces neither 200 nor 201.
                        if (FileDownloader.this.downloadedLength == FileDownloader.this.totalLength && FileDownloader.this.handler != null)
                        {
                            Message msg = FileDownloader.this.handler.obtainMessage();
                            msg.what = 200;
                            msg.arg1 = FileDownloader.this.downloadedLength;
                            FileDownloader.this.handler.sendMessage(msg);
                        }
                    }
                    fileSteam.close();
                    input.close();
                    // The stream ended before totalLength was reached and no cancel was requested,
                    // so this counts as a failure.
                    if (!FileDownloader.this.cancelled && FileDownloader.this.downloadedLength < FileDownloader.this.totalLength && FileDownloader.this.handler != null)
                    {
                        Message msg4 = FileDownloader.this.handler.obtainMessage();
                        msg4.what = 201;
                        FileDownloader.this.handler.sendMessage(msg4);
                    }
                    // Returning here keeps the short-body 201 below from also being sent.
                    return;
                }
                // Reached only when totalLength is 1024 or less, including -1.
                if (FileDownloader.this.handler != null)
                {
                    Message msg2 = FileDownloader.this.handler.obtainMessage();
                    msg2.what = 201;
                    FileDownloader.this.handler.sendMessage(msg2);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception, such as a bad URL, a connect timeout after 5 seconds or an I/O
                // error, is reported as 201, even after a cancel.
                if (FileDownloader.this.handler != null)
                {
                    Message msg3 = FileDownloader.this.handler.obtainMessage();
                    msg3.what = 201;
                    FileDownloader.this.handler.sendMessage(msg3);
                }
            }
        }
    }
}
