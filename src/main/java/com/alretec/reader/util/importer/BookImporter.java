package com.alretec.reader.util.importer;

import android.content.Context;
import android.text.TextUtils;

import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.encrypt.KeyUtils;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.html.HtmlTextConverter;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

public abstract class BookImporter {
    /** Base of the cover image links that info.json gives as paths; the start and tests point it elsewhere. */
    public static String IMAGE_BASE_URL = "https://img1.bookhost.example/bookimg/public";

    private ImportCallback callback;

    protected void setCallback(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    protected void notifyStart() {
        if (this.callback != null) {
            this.callback.start();
        }
    }

    protected void notifyError(String str) {
        if (this.callback != null) {
            this.callback.error(str);
        }
    }

    protected void notifySuccess() {
        if (this.callback != null) {
            this.callback.success();
        }
    }

    protected void notifyFinish(boolean z) {
        if (this.callback != null) {
            this.callback.finish(z);
        }
    }

    protected void importBook(Context context, String str) {
        importBook(context, str, "");
    }

    public String resolveImageUrl(String str) {
        if (str == null || str.startsWith("http")) {
            return str;
        }
        return IMAGE_BASE_URL + str;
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
            if (BookInfoMod.getInstance().isBookInDB(substring, "0")) {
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
            File file3 = new File(unzip + "/info.json");
            if (file3.exists()) {
                BaseBook baseBook = (BaseBook) new Gson().fromJson(FileUtils.readFileInDir(unzip, "info.json").toString(), BaseBook.class);
                file3.delete();
                if (baseBook == null) {
                    notifyError("小说信息解析错误");
                    return;
                }
                if (BookInfoMod.getInstance().isBookInDB("" + baseBook.getId(), "0")) {
                    notifyError("小说已经存在");
                    return;
                }
                baseBook.setImage_link(resolveImageUrl(baseBook.getImage_link()));
                file2 = new File(unzip + "/" + baseBook.getImage());
                if (file2.exists() && isWithinDir(unzip, file2) && baseBook.getImage_link() != null && !baseBook.getImage_link().equals("")) {
                    try {
                        File file4 = new File(AppConstants.ROOT_DIR + "/bookshelfData/image/" + KeyUtils.generateKey(baseBook.getImage_link()) + "." + FileUtils.getFileExtension(baseBook.getImage_link()));
                        File parentDir = new File(file4.getParent());
                        if (!parentDir.isDirectory()) {
                            parentDir.mkdirs();
                        }
                        file2.renameTo(file4);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                File file5 = new File(unzip);
                if (file5.isDirectory()) {
                    FileUtils.processDirectory(unzip, new HtmlTextConverter());
                    file5.renameTo(new File(AppConstants.ROOT_DIR + "/wtzwReader/file/" + baseBook.getId()));
                }
                baseBook.setBookType("0");
                BookInfoMod.getInstance().addBookToShelf(baseBook, BookInfoMod.TypeOfAddBook.Manual);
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
