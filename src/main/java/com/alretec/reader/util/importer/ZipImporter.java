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

        public ZipImportTask(String str, Context context, String str2) {
            this.path = str;
            this.context = context;
            this.name = str2;
        }

        protected Boolean doInBackground(Void... voidArr) {
            Boolean valueOf = Boolean.valueOf(false);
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

        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            try {
                ZipImporter.this.notifyFinish(bool.booleanValue());
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public ZipImporter(Context context, ImportCallback importCallback) {
        setCallback(importCallback);
        this.context = context;
    }

    public void importZip(String str, String str2) {
        if (str != null) {
            new ZipImportTask(str, this.context, str2).execute(new Void[0]);
        } else {
            notifyError("");
        }
    }
}
