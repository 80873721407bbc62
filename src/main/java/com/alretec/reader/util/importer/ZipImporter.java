/*
 * Imports one zip file as a book on an AsyncTask, using the base routine with a caller-given
 * prefix for the metadata file names. importZip starts the task when the path is non-null. The
 * task sends start, checks that the file exists and ends in zip, and calls importBook. It then
 * reports finish(true) on the UI thread whatever the outcome.
 */
package com.alretec.reader.util.importer;

import android.content.Context;
import android.os.AsyncTask;

import com.alretec.reader.util.FileUtils;

import java.io.File;

public class ZipImporter extends BookImporter {
    private Context context;

    class ZipImportTask extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        private String name;
        private String path;

        public ZipImportTask(String filePath, Context context, String namePrefix) {
            this.path = filePath;
            this.context = context;
            this.name = namePrefix;
        }

        protected Boolean doInBackground(Void... params) {
            ZipImporter.this.notifyStart();
            if (new File(this.path).exists()) {
                if (!FileUtils.getFileExtension(this.path).equals("zip")) {
                    ZipImporter.this.notifyError("文件格式错误");
                } else {
                    ZipImporter.this.importBook(this.context, this.path, this.name);
                }
            } else {
                ZipImporter.this.notifyError("");
            }
            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                ZipImporter.this.notifyFinish(result.booleanValue());
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public ZipImporter(Context context, ImportCallback importCallback) {
        setCallback(importCallback);
        this.context = context;
    }

    /**
     * A null path reports an error with no start or finish. A prefix such as "p_" makes the import
     * look for "p_info.json" and "p_chapter.json" and rename them to their plain names.
     */
    public void importZip(String filePath, String namePrefix) {
        if (filePath != null) {
            new ZipImportTask(filePath, this.context, namePrefix).execute(new Void[0]);
        } else {
            notifyError("");
        }
    }
}
