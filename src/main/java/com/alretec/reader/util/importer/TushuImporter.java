/*
 * Imports one zip as a type "2" book, together with a Tushu record parsed from the same info.json.
 * importTushu stores the import type and starts a background task that checks the file and calls
 * this class's own importBook. That routine follows the base steps, but keeps chapterless books as
 * one text file. Unless the type is 2010, it adds the book to the shelf and saves the Tushu
 * record.
 */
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
    /**
     * Written by each importTushu call and read later on the background thread, so a second call
     * can change the type an earlier task sees when it reaches the shelf step.
     */
    private int importType;

    class TushuImportTask extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        private String name;
        private String path;

        public TushuImportTask(String filePath, Context context, String namePrefix) {
            this.path = filePath;
            this.context = context;
            this.name = namePrefix;
        }

        /**
         * Start is sent even for a missing or non-zip file, and the result is always true, so
         * finish(true) follows every run.
         */
        protected Boolean doInBackground(Void... params) {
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

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                TushuImporter.this.notifyFinish(result.booleanValue());
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public TushuImporter(Context context, ImportCallback importCallback) {
        setCallback(importCallback);
        this.context = context;
    }

    public void importTushu(String filePath, String namePrefix, int type) {
        this.importType = type;
        if (filePath != null) {
            new TushuImportTask(filePath, this.context, namePrefix).execute(new Void[0]);
        } else {
            notifyError("");
        }
    }

    /**
     * Same canonical-path containment check as the base class's private copy, which this class
     * cannot call.
     */
    private static boolean isWithinDir(String dir, File file) throws IOException {
        String base = new File(dir).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    protected void importBook(Context context, String filePath, String namePrefix) {
        String unzip = "";
        File file = new File(filePath);
        try {
            String bookId = file.getName().replace("." + FileUtils.getFileExtension(filePath), "");
            if (!bookId.matches("^[0-9]+$")) {
                notifyError("");
                return;
            }
            // Both duplicate checks in this routine pass book type "2", where the base routine
            // passes "0".
            if (BookInfoMod.getInstance().isBookInDB(bookId, "2")) {
                notifyError("小说已经存在");
                return;
            }
            unzip = FileUtils.unzip(filePath, null);
            if (unzip == null) {
                notifyError("文件解压失败");
                return;
            }
            File extracted;
            // Metadata files may carry a prefix; move them to their plain names.
            if (!TextUtils.isEmpty(namePrefix)) {
                extracted = new File(unzip + "/" + namePrefix + "info.json");
                if (extracted != null && extracted.exists()) {
                    extracted.renameTo(new File(unzip + "/info.json"));
                }
                extracted = new File(unzip + "/" + namePrefix + "chapter.json");
                if (extracted != null && extracted.exists()) {
                    extracted.renameTo(new File(unzip + "/chapter.json"));
                }
            }
            extracted = new File(unzip + "/info.json");
            if (extracted.exists()) {
                Gson gson = new Gson();
                String infoJson = FileUtils.readFileInDir(unzip, "info.json");
                // The same JSON text is parsed twice: into Tushu for has_chapter and has_buy, and
                // into BaseBook for the shelf entry. A null from either one reports a parse error.
                Tushu tushu = gson.fromJson(infoJson.toString(), Tushu.class);
                BaseBook baseBook = gson.fromJson(infoJson.toString(), BaseBook.class);
                extracted.delete();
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
                extracted = new File(unzip + "/" + baseBook.getImage());
                if (extracted.exists() && isWithinDir(unzip, extracted) && baseBook.getImage_link() != null && !baseBook.getImage_link().equals("")) {
                    try {
                        File imageFile = new File(AppConstants.ROOT_DIR + "/bookshelfData/image/" + KeyUtils.generateKey(baseBook.getImage_link()) + "." + FileUtils.getFileExtension(baseBook.getImage_link()));
                        File parentDir = new File(imageFile.getParent());
                        if (!parentDir.isDirectory()) {
                            parentDir.mkdirs();
                        }
                        extracted.renameTo(imageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                File bookDir = new File(unzip);
                if (bookDir.isDirectory()) {
                    FileUtils.processDirectory(unzip, new HtmlTextConverter());
                    // With has_chapter equal to 1, the whole converted folder becomes the book
                    // directory. Otherwise only a single text file is moved there, and the
                    // extracted folder itself is not moved.
                    if (tushu.getHas_chapter() == 1) {
                        bookDir.renameTo(new File(AppConstants.ROOT_DIR + "/wtzwReader/file/" + baseBook.getId()));
                    } else {
                        // Books without chapters ship a single text file, free or full edition.
                        String edition = "free";
                        // A has_buy of 0 selects free.txt; any other value, for example 1, selects
                        // all.txt. That file, resolved by createAppFile from "<id>/<edition>.txt",
                        // is renamed to "<id>.txt" in the book's directory.
                        if (tushu.getHas_buy() != 0) {
                            edition = "all";
                        }
                        FileUtils.createAppFile(baseBook.getId() + "/" + edition + ".txt").renameTo(new File(AppConstants.ROOT_DIR + "/wtzwReader/file/" + baseBook.getId() + "/" + baseBook.getId() + ".txt"));
                    }
                }
                baseBook.setOver("1");
                // With importType 2010 both the shelf add and the Tushu save are skipped, although
                // the files have already been moved and success is still reported.
                if (this.importType != 2010) {
                    BookInfoMod.getInstance().addBookToShelf(baseBook, BookInfoMod.TypeOfAddBook.Auto);
                    // The Tushu record is keyed by the BaseBook id from info.json and is saved
                    // only after the book has been added to the shelf.
                    tushu.setBookID(baseBook.getId());
                    TushuInfoMod.getInstance().saveTushuInfo(tushu);
                }
            } else {
                notifyError("小说信息解析错误");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError("");
            return;
        } finally {
            FileUtils.deleteFile(filePath);
            // For a TushuImporter the simple name never equals BatchZipImporter, so only the
            // source zip is deleted here.
            if (unzip != null && !unzip.equals("") && getClass().getSimpleName().equals("BatchZipImporter")) {
                FileUtils.deleteRecursively(unzip);
            }
        }
        notifySuccess();
    }
}
