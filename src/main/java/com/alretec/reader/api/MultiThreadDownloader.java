/*
 * Downloads a URL into filePath by splitting it into byte ranges that are fetched in parallel, and
 * can save each range's progress in a database table so a later run resumes. start loads any saved
 * ranges for the URL. A SizeFetchTask thread then reads the Content-Length into fileLength and
 * posts MSG_START. On that message the Handler either keeps the loaded ranges or creates new ones,
 * then launches one RangeDownloadTask thread per range. Workers write at their own offsets, add to
 * the shared downloadedLength under the instance lock, and post progress, stop and done messages
 * to the Handler, which calls the listener and counts down the remaining ranges.
 */
package com.alretec.reader.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.os.Handler;
import android.os.Message;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.encrypt.KeyUtils;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class MultiThreadDownloader
{

    /**
     * Message codes that workers post to the Handler. The switch below matches them by their
     * literal values.
     */
    private static final int MSG_BLOCK_DONE = 1002;
    private static final int MSG_BLOCK_STOPPED = 1001;
    private static final int MSG_PROGRESS = 1000;
    private static final int MSG_START = 1003;
    /**
     * Values of state. Workers check it after every read and stop when it is STATE_STOPPED.
     */
    private static final int STATE_RUNNING = 100;
    private static final int STATE_STOPPED = 101;
    /**
     * Byte ranges, one per worker. start fills them from the database or createBlocks makes them;
     * deleteRecords empties the list.
     */
    private ArrayList<DownloadBlock> blocks;
    private DownloadListener listener;
    private Handler handler;
    private String filePath;
    /**
     * Shared by all workers. Either stop or an I/O error in any worker sets it to STATE_STOPPED,
     * which halts every worker at its next read.
     */
    private int state;
    /**
     * Bytes written across all blocks, including progress loaded from saved rows. onBlockFinished
     * compares it with fileLength.
     */
    private long downloadedLength;
    /**
     * Content-Length from SizeFetchTask. It is -1 when the server sends none, and createBlocks
     * then fails when it sets the file length.
     */
    private int fileLength;
    /**
     * resumable and threadCount are static, so each new instance overwrites them for all
     * instances. onBlockFinished counts down remainingBlocks of this instance instead.
     */
    private static boolean resumable = false;
    private static int threadCount = 1;
    private String url;
    private int remainingBlocks;

    public MultiThreadDownloader(String url, String filePath, boolean resumable, int threadCount, DownloadListener downloadListener)
    {
        this.fileLength = 0;
        this.downloadedLength = 0L;
        this.blocks = new ArrayList();
        // Starts as STATE_STOPPED until startDownloads sets STATE_RUNNING.
        this.state = 101;
        this.url = url;
        this.filePath = filePath;
        MultiThreadDownloader.threadCount = threadCount;
        MultiThreadDownloader.resumable = resumable;
        this.listener = downloadListener;
        initHandler();
    }

    /**
     * The shorter constructors pass on the static resumable and threadCount, so they inherit
     * whatever the last constructed instance set (false and 1 before any instance).
     */
    public MultiThreadDownloader(String url, String filePath)
    {
        this(url, filePath, resumable, null);
    }

    public MultiThreadDownloader(String url, String filePath, DownloadListener downloadListener)
    {
        this(url, filePath, resumable, downloadListener);
    }

    public MultiThreadDownloader(String url, String filePath, boolean resumable, DownloadListener downloadListener)
    {
        this(url, filePath, resumable, threadCount, downloadListener);
    }

    private void initHandler()
    {
        // Built with the no-argument constructor, so messages are handled on the Looper of the
        // thread that creates this downloader, and that thread must have a Looper.
        this.handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // obj is the running total as a Long, read by the worker under the instance
                    // lock.
                    case 1000:
                        if (MultiThreadDownloader.this.listener != null)
                        {
                            MultiThreadDownloader.this.listener.onDownloadIng((Long) msg.obj);
                        }
                        return;
                    // A worker stopped, so its block's progress is saved. onDownloadCancel then
                    // fires once for each stopped block.
                    case 1001:
                        MultiThreadDownloader.this.saveBlock((DownloadBlock) msg.obj);
                        if (MultiThreadDownloader.this.listener != null)
                        {
                            MultiThreadDownloader.this.listener.onDownloadCancel();
                            return;
                        }
                        return;
                    case 1002:
                        MultiThreadDownloader.this.onBlockFinished(msg.arg1);
                        return;
                    // Posted by SizeFetchTask once fileLength is known.
                    case 1003:
                        MultiThreadDownloader.this.startDownloads();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    private void startDownloads()
    {
        // Fresh ranges are made when nothing was loaded or resuming is off. Otherwise the loaded
        // ranges are kept if the file still exists.
        if (this.blocks.size() == 0 || !resumable)
        {
            createBlocks();
        }
        else
        {
            prepareFile();
        }
        // Set before any worker starts, so every MSG_BLOCK_DONE counts down from the full number
        // of blocks.
        this.remainingBlocks = this.blocks.size();
        this.state = STATE_RUNNING;
        if (this.listener != null)
        {
            // For a resumed download the first argument is the sum of saved progress. For a fresh
            // one, createBlocks has reset it to 0.
            this.listener.onDownloadBefore(this.downloadedLength, (long) this.fileLength);
        }
        Iterator<DownloadBlock> iterator = this.blocks.iterator();
        while (true)
        {
            while (iterator.hasNext())
            {
                DownloadBlock block = iterator.next();
                Logger.verbose("info:" + block);
                // Each block gets its own new Thread rather than a pooled one.
                new Thread(new RangeDownloadTask(block)).start();
            }
            return;
        }
    }

    /**
     * Returns at once. Saved blocks are read here on the calling thread; the size fetch and every
     * later step run on other threads and the Handler.
     */
    public void start()
    {
        SizeFetchTask task;
        if (resumable)
        {
            SQLiteCursor cursor = MainApplication.DataProvider.query(DbSchema.DOWNLOAD_TABLE, new String[]{DbSchema.COLUMN_ID, DbSchema.COLUMN_START, DbSchema.COLUMN_END,
                    DbSchema.COLUMN_DOWNLOADED}, DbSchema.COLUMN_URL + "=?", new String[]{KeyUtils.generateKey(this.url)}, null, null, null);
            // Each saved row becomes a block whose index is the row id. For example, rows with 300
            // and 200 bytes done add 500 to downloadedLength.
            while (cursor.moveToNext())
            {
                DownloadBlock block = new DownloadBlock();
                block.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow(DbSchema.COLUMN_ID)));
                block.setStart(cursor.getLong(cursor.getColumnIndexOrThrow(DbSchema.COLUMN_START)));
                block.setEnd(cursor.getLong(cursor.getColumnIndexOrThrow(DbSchema.COLUMN_END)));
                block.setDownloaded(cursor.getLong(cursor.getColumnIndexOrThrow(DbSchema.COLUMN_DOWNLOADED)));
                Logger.verbose("info:" + block);
                this.blocks.add(block);
                this.downloadedLength += block.getDownloaded();
            }
            cursor.close();
        }
        task = new SizeFetchTask();
        new Thread(task).start();
    }

    /**
     * Sizes the file to fileLength, resets progress and appends threadCount ranges that cover
     * bytes 0 to fileLength-1 with no gaps. Any exception deletes the records and the file and
     * reports onDownloadError.
     */
    private void createBlocks()
    {
        try
        {
            File file = new File(filePath);
            // Makes sure a fixed apk directory exists under EXTERNAL_STORAGE_ROOT before the file
            // is created.
            File apkDir = new File(AppConstants.EXTERNAL_STORAGE_ROOT + "/Android/data/com.wtzw.reader/apk");
            if (!apkDir.isDirectory())
            {
                apkDir.mkdirs();
            }
            if (!file.exists())
            {
                file.createNewFile();
            }

            // rwd writes each content change straight to the device. setLength reserves the full
            // size so that each worker can seek to its own offset.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.setLength(this.fileLength);
            randomAccessFile.close();
            this.downloadedLength = 0;

            // Integer division, for example fileLength 10 and threadCount 3: blockSize 3, giving
            // ranges 0-2, 3-5 and 6-9 (the last block takes the remainder).
            int blockSize = fileLength / threadCount;
            for (int index = 0; index < threadCount; ++index)
            {
                DownloadBlock block = new DownloadBlock();
                block.setStart((long) (index * blockSize));
                if (index < threadCount - 1)
                {
                    block.setEnd(index * blockSize + blockSize - 1);
                }
                else
                {
                    block.setEnd(fileLength - 1);
                }
                this.blocks.add(block);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            onFailed();
        }
    }

    /**
     * Keeps the loaded blocks only if the file exists. If the file is gone, its saved rows no
     * longer match anything, so they are deleted and new blocks are made from offset 0.
     */
    private void prepareFile()
    {
        boolean flag = false;
        try
        {
            File file = new File(filePath);
            if (file.exists())
            {
                flag = true;
            }
            if (!flag)
            {
                deleteRecords();
                createBlocks();
            }
            Logger.verbose("flag:" + flag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes a block to the database only when resuming is on. Blocks from createBlocks have index
     * 0 and are inserted; blocks loaded by start carry their row id and are updated in place.
     */
    private void saveBlock(DownloadBlock block)
    {
        if (resumable)
        {
            ContentValues values = new ContentValues();
            // The URL is stored as its KeyUtils key, the same value that start queries by.
            values.put(DbSchema.COLUMN_URL, KeyUtils.generateKey(url));
            values.put(DbSchema.COLUMN_START, block.getStart());
            values.put(DbSchema.COLUMN_END, block.getEnd());
            values.put(DbSchema.COLUMN_DOWNLOADED, block.getDownloaded());
            if (block.getIndex() > 0)
            {
                values.put(DbSchema.COLUMN_ID, block.getIndex());
                MainApplication.DataProvider.update(DbSchema.DOWNLOAD_TABLE, values, DbSchema.COLUMN_ID + "=?", new String[]{"" + block.getIndex()});
            }
            else
            {
                MainApplication.DataProvider.insert(DbSchema.DOWNLOAD_TABLE, null, values);
            }
        }
    }

    private void onBlockFinished(int id)
    {
        // Counts down the blocks of this instance. The final check needs the shared downloadedLength to
        // equal the server's Content-Length exactly.
        remainingBlocks--;
        if (remainingBlocks == 0)
        {
            if (downloadedLength != fileLength)
            {
                onFailed();
            }
            else
            {
                onAllFinished();
            }
        }
    }

    /**
     * Removes every saved row for this URL and clears the in-memory blocks, so a later
     * startDownloads creates fresh ranges.
     */
    private void deleteRecords()
    {
        MainApplication.DataProvider.delete(DbSchema.DOWNLOAD_TABLE, DbSchema.COLUMN_URL + "=?", new String[]{KeyUtils.generateKey(url)});
        blocks.clear();
    }

    private void onAllFinished()
    {
        deleteRecords();
        if (listener != null)
        {
            listener.onDownloadFinish(filePath);
        }
    }

    /**
     * Handles a failed split and a total that differs from fileLength. The partial file is removed
     * so nothing incomplete is left at filePath.
     */
    private void onFailed()
    {
        deleteRecords();
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }
        if (listener != null)
        {
            listener.onDownloadError();
        }
    }

    /**
     * Takes effect when each worker next returns from a read. Each worker then posts
     * MSG_BLOCK_STOPPED, so its progress is saved when resuming is on.
     */
    public void stop()
    {
        state = STATE_STOPPED;
    }

    /**
     * Fetches one block's remaining bytes with an HTTP Range request and writes them at the
     * matching file offset.
     */
    public class RangeDownloadTask implements Runnable
    {

        private MultiThreadDownloader.DownloadBlock block;

        public RangeDownloadTask(MultiThreadDownloader.DownloadBlock block)
        {
            this.block = block;
        }

        @Override
        public void run()
        {
            // Does nothing without a block or a Handler, because every result is posted through
            // the Handler.
            if (this.block != null && handler != null)
            {
                RandomAccessFile randomAccessFile = null;
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                Object msg;
                try
                {
                    randomAccessFile = new RandomAccessFile(filePath, "rwd");
                    // Resumes after the bytes already saved. For a block 3-5 with 1 byte done,
                    // writing starts at offset 4 and the request asks for bytes=4-5.
                    randomAccessFile.seek(this.block.getDownloaded() + this.block.getStart());
                    URL requestUrl = new URL(url);
                    connection = (HttpURLConnection) requestUrl.openConnection();
                    connection.setRequestMethod("GET");
                    // A read timeout of 0 waits without limit.
                    connection.setReadTimeout(0);
                    connection.setRequestProperty("Range", "bytes=" + (this.block.getDownloaded() + this.block.getStart()) + "-" + this.block.getEnd());
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    // With a length of zero the worker returns without posting any message; the
                    // finally block still disconnects.
                    if (fileLength == 0)
                        return;
                    int read;

                    // Any other status code ends the worker without posting a message.
                    if (connection.getResponseCode() == 200 || connection.getResponseCode() == 206)
                    {
                        inputStream = connection.getInputStream();
                        byte[] bytes = new byte[4096];

                        while ((read = inputStream.read(bytes)) != -1)
                        {
                            // Checked before writing, so the bytes from this read are dropped and
                            // the block's count matches what is on disk.
                            if (state == STATE_STOPPED)
                            {
                                msg = handler.obtainMessage(MSG_BLOCK_STOPPED);
                                ((Message) msg).obj = this.block;
                                handler.sendMessage(((Message) msg));
                                break;
                            }

                            randomAccessFile.write(bytes, 0, read);
                            DownloadBlock downloadBlock = this.block;
                            downloadBlock.setDownloaded(downloadBlock.getDownloaded() + read);
                            // Updated from several threads under the downloader's lock.
                            long total;
                            synchronized (MultiThreadDownloader.this)
                            {
                                downloadedLength += read;
                                total = downloadedLength;
                            }
                            Message message = handler.obtainMessage(MSG_PROGRESS);
                            message.obj = total;
                            handler.sendMessage(message);
                        }
                        // read is -1 only when the stream ended. A stop breaks out of the loop
                        // with the last count still in read.
                        if (read == -1)
                        {
                            // An inclusive range holds end-start+1 bytes.
                            if (this.block.getDownloaded() == this.block.getEnd() - this.block.getStart() + 1)
                            {
                                // Only this message counts toward remainingBlocks. A short block
                                // instead calls onDownloadInrupter directly on this worker thread,
                                // not through the Handler.
                                msg = handler.obtainMessage(MSG_BLOCK_DONE);
                                ((Message) msg).arg1 = this.block.getIndex();
                                handler.sendMessage(((Message) msg));
                                Logger.verbose("finish->length:" + this.block.getDownloaded());
                            }
                            else if (listener != null)
                            {
                                listener.onDownloadInrupter();
                            }
                        }
                    }
                }
                catch (IOException ioException)
                {
                    ioException.printStackTrace();
                    // STATE_STOPPED makes every other worker stop at its next read, so one failed
                    // range halts the whole download.
                    state = 101;
                    Message message = handler.obtainMessage(MSG_BLOCK_STOPPED);
                    message.obj = this.block;
                    handler.sendMessage(message);
                    if (listener != null)
                    {
                        listener.onDownloadInrupter();
                    }
                }
                finally
                {
                    // Closes whatever was opened, including when the method returns early because
                    // fileLength is zero.
                    try
                    {
                        if (inputStream != null)
                        {
                            inputStream.close();
                        }
                        if (connection != null)
                        {
                            connection.disconnect();
                        }
                        if (randomAccessFile != null)
                        {
                            randomAccessFile.close();
                        }
                    }
                    catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A byte range with inclusive start and end, the count of bytes already written from start,
     * and the database row id (0 until the block is stored and then reloaded).
     */
    public class DownloadBlock
    {
        private long downloaded;
        private long end;
        private int index;
        private long start;

        public int getIndex()
        {
            return this.index;
        }

        public void setIndex(int index)
        {
            this.index = index;
        }

        public long getStart()
        {
            return this.start;
        }

        public void setStart(long start)
        {
            this.start = start;
        }

        public long getEnd()
        {
            return this.end;
        }

        public void setEnd(long end)
        {
            this.end = end;
        }

        public long getDownloaded()
        {
            return this.downloaded;
        }

        public void setDownloaded(long downloaded)
        {
            this.downloaded = downloaded;
        }

        /**
         * Used only in log lines.
         */
        @Override
        public String toString()
        {
            return "startPost:" + getStart() + "endPost:" + getEnd() + "downloadLength:" + getDownloaded();
        }
    }

    /**
     * Sends a GET just to read Content-Length, then posts MSG_START. On any exception it posts
     * onDownloadError to the Handler thread, and no blocks start.
     */
    public class SizeFetchTask implements Runnable
    {

        @Override
        public synchronized void run()
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                // identity asks for an uncompressed body, so Content-Length is the size of the
                // file that the ranges split up.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                MultiThreadDownloader.this.fileLength = connection.getContentLength();
                Logger.verbose("size:" + MultiThreadDownloader.this.fileLength);
                connection.disconnect();
                MultiThreadDownloader.this.handler.sendEmptyMessage(MSG_START);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                MultiThreadDownloader.this.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onDownloadError();
                        }
                    }
                });
            }
        }
    }
}
