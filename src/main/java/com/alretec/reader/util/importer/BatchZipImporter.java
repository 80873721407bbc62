/*
 * Imports every file in a directory as a book on an AsyncTask background thread. importZipsFrom
 * lists the directory, and the task sends start once. For each path it calls the inherited
 * importBook when the extension is zip and reports an error otherwise, then reports finish on the
 * UI thread. Because this class's simple name is BatchZipImporter, importBook also deletes each
 * extracted folder.
 */
package com.alretec.reader.util.importer;

import android.content.Context;
import android.os.AsyncTask;

import com.alretec.reader.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class BatchZipImporter extends BookImporter {
    private Context context;

    class BatchImportTask extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        private ArrayList<String> paths;

        public BatchImportTask(ArrayList<String> arrayList, Context context) {
            this.paths = arrayList;
            this.context = context;
        }

        protected Boolean doInBackground(Void... voidArr) {
            Boolean valueOf = Boolean.valueOf(false);
            // With no paths the task returns false before sending start, so the callback receives
            // only finish(false).
            if (this.paths == null || this.paths.size() <= 0) {
                return valueOf;
            }
            BatchZipImporter.this.notifyStart();
            for (int i = 0; i < this.paths.size(); i++) {
                String str = (String) this.paths.get(i);
                if (new File(str).exists()) {
                    if (!FileUtils.getFileExtension(str).equals("zip")) {
                        BatchZipImporter.this.notifyError("文件格式错误");
                    } else {
                        BatchZipImporter.this.importBook(this.context, str);
                    }
                } else {
                    BatchZipImporter.this.notifyError("");
                }
            }
            // Returns true whenever the loop ran, even if every file failed; per-file outcomes
            // reach the callback only through error and success.
            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            try {
                BatchZipImporter.this.notifyFinish(bool.booleanValue());
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public BatchZipImporter(Context context, ImportCallback importCallback) {
        setCallback(importCallback);
        this.context = context;
    }

    public void importZipsFrom(String str) {
        ArrayList<String> listFilePaths = FileUtils.listFilePaths(str);
        if (listFilePaths != null) {
            new BatchImportTask(listFilePaths, this.context).execute(new Void[0]);
        } else {
            // Reached when listFilePaths returns null; no task starts, so neither start nor finish
            // is sent.
            notifyError("");
        }
    }
}
