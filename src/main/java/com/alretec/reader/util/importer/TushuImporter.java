package com.alretec.reader.util.importer;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.Tushu;
import com.alretec.reader.encrypt.KeyUtils;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.html.HtmlTextConverter;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

public class TushuImporter extends BookImporter {
    private Context context;
    private int importType;

    class TushuImportTask extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        private String name;
        private String path;

        public TushuImportTask(String str, Context context, String str2) {
            this.path = str;
            this.context = context;
            this.name = str2;
        }

        protected Boolean doInBackground(Void... voidArr) {
            Boolean valueOf = Boolean.valueOf(false);
            TushuImporter.this.notifyStart();
            if (new File(this.path).exists()) {
                if (!FileUtils.getFileExtension(this.path).equals("zip")) {
                    TushuImporter.this.notifyError("文件格式错误");
                } else {
                    TushuImporter.this.importBook(this.context, this.path, this.name);
                }
            } else {
                TushuImporter.this.notifyError("");
            }
            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            try {
                TushuImporter.this.notifyFinish(bool.booleanValue());
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public TushuImporter(Context context, ImportCallback importCallback) {
        setCallback(importCallback);
        this.context = context;
    }

    public void importTushu(String str, String str2, int i) {
        this.importType = i;
        if (str != null) {
            new TushuImportTask(str, this.context, str2).execute(new Void[0]);
        } else {
            notifyError("");
        }
    }

    private static boolean isWithinDir(String dir, File file) throws IOException {
        String base = new File(dir).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    protected void importBook(Context context, String str, String str2) {
        String unzip = "";
        File file = new File(str);
        try {
            String substring = file.getName().replace("." + FileUtils.getFileExtension(str), "");
            if (!substring.matches("^[0-9]+$")) {
                notifyError("");
                return;
            }
            if (BookInfoMod.getInstance().isBookInDB(substring, "2")) {
                notifyError("小说已经存在");
                return;
            }
            unzip = FileUtils.unzip(str, null);
            if (unzip == null) {
                notifyError("文件解压失败");
                return;
            }
            File file2;
            // Metadata files may carry a prefix; move them to their plain names.
            if (!TextUtils.isEmpty(str2)) {
                file2 = new File(unzip + "/" + str2 + "info.json");
                if (file2 != null && file2.exists()) {
                    file2.renameTo(new File(unzip + "/info.json"));
                }
                file2 = new File(unzip + "/" + str2 + "chapter.json");
                if (file2 != null && file2.exists()) {
                    file2.renameTo(new File(unzip + "/chapter.json"));
                }
            }
            file2 = new File(unzip + "/info.json");
            if (file2.exists()) {
                Gson gson = new Gson();
                String readFileInDir = FileUtils.readFileInDir(unzip, "info.json");
                Tushu tushu = (Tushu) gson.fromJson(readFileInDir.toString(), Tushu.class);
                BaseBook baseBook = (BaseBook) gson.fromJson(readFileInDir.toString(), BaseBook.class);
                file2.delete();
                if (baseBook == null || tushu == null) {
                    notifyError("小说信息解析错误");
                    return;
                }
                baseBook.setBookType("2");
                if (BookInfoMod.getInstance().isBookInDB("" + baseBook.getId(), "2")) {
                    notifyError("小说已经存在");
                    return;
                }
                baseBook.setImage_link(resolveImageUrl(baseBook.getImage_link()));
                file2 = new File(unzip + "/" + baseBook.getImage());
                if (file2.exists() && isWithinDir(unzip, file2) && baseBook.getImage_link() != null && !baseBook.getImage_link().equals("")) {
                    try {
                        File file3 = new File(AppConstants.ROOT_DIR + "/bookshelfData/image/" + KeyUtils.generateKey(baseBook.getImage_link()) + "." + FileUtils.getFileExtension(baseBook.getImage_link()));
                        File file4 = new File(file3.getParent());
                        if (!file4.isDirectory()) {
                            file4.mkdirs();
                        }
                        file2.renameTo(file3);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                File file5 = new File(unzip);
                if (file5.isDirectory()) {
                    FileUtils.processDirectory(unzip, new HtmlTextConverter());
                    if (tushu.getHas_chapter() == 1) {
                        file5.renameTo(new File(AppConstants.ROOT_DIR + "/wtzwReader/file/" + baseBook.getId()));
                    } else {
                        // Books without chapters ship a single text file, free or full edition.
                        String edition = "free";
                        if (tushu.getHas_buy() != 0) {
                            edition = "all";
                        }
                        FileUtils.createAppFile(baseBook.getId() + "/" + edition + ".txt").renameTo(new File(AppConstants.ROOT_DIR + "/wtzwReader/file/" + baseBook.getId() + "/" + baseBook.getId() + ".txt"));
                    }
                }
                baseBook.setOver("1");
                if (this.importType != 2010) {
                    BookInfoMod.getInstance().addBookToShelf(baseBook, BookInfoMod.TypeOfAddBook.Auto);
                    tushu.setBookID(baseBook.getId());
                    TushuInfoMod.getInstance().saveTushuInfo(tushu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError("");
        } finally {
            FileUtils.deleteFile(str);
            if (unzip != null && !unzip.equals("") && getClass().getSimpleName().equals("BatchZipImporter")) {
                FileUtils.deleteRecursively(unzip);
            }
        }
        notifySuccess();
    }
}
