package com.alretec.reader.api;

import android.os.AsyncTask;
import android.os.Handler;

import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ZipUtils;

import java.io.File;

/**
 * Unpacks a downloaded book zip into its folder in the background. When it is done the handler
 * gets what 300 (the book is ready on the shelf); a zip that cannot be read sends nothing.
 */
public class ZipExtractTask extends AsyncTask<Void, Void, Boolean> {

    public static final int MSG_EXTRACTED = 300;

    private final String zipPath;
    private final String destDir;
    private final boolean deleteZip;
    private final Handler handler;

    public ZipExtractTask(String zipPath, String destDir, boolean deleteZip, Handler handler) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.deleteZip = deleteZip;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Unpacks into destDir.
            ZipUtils.unzipFile(zipPath, destDir, null);
            return true;
        } catch (Exception e) {
            Logger.error("ZipExtractTask", "unzip failed: " + zipPath + " " + e);
            return false;
        } finally {
            // The zip is removed whether or not unpacking worked.
            if (deleteZip) {
                new File(zipPath).delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        // doInBackground always returns true or false, so extracted is never null here.
        if (extracted && handler != null) {
            handler.sendEmptyMessage(MSG_EXTRACTED);
        }
    }
}
