/*
 * Shared base for the zip importers. It holds the optional callback that the notify methods
 * forward to, plus the routine that turns one zip into a shelf book. importBook checks for a
 * numeric, not-yet-stored id, unzips, and parses info.json into a BaseBook. It then stores the
 * cover, converts the pages, moves the folder into the book file area and adds the book to the
 * shelf. Every exit deletes the source zip.
 */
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

    /**
     * May stay null, in which case each notify method does nothing.
     */
    private ImportCallback callback;

    protected void setCallback(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    protected void notifyStart() {
        if (this.callback != null) {
            this.callback.start();
        }
    }

    protected void notifyError(String message) {
        if (this.callback != null) {
            this.callback.error(message);
        }
    }

    protected void notifySuccess() {
        if (this.callback != null) {
            this.callback.success();
        }
    }

    protected void notifyFinish(boolean success) {
        if (this.callback != null) {
            this.callback.finish(success);
        }
    }

    protected void importBook(Context context, String filePath) {
        importBook(context, filePath, "");
    }

    /**
     * Null and links starting with http are returned unchanged; anything else is appended to
     * IMAGE_BASE_URL with no separator added, so "/a.jpg" becomes the base followed by "/a.jpg".
     */
    public String resolveImageUrl(String imageLink) {
        if (imageLink == null || imageLink.startsWith("http")) {
            return imageLink;
        }
        return IMAGE_BASE_URL + imageLink;
    }

    /**
     * Canonical paths resolve ".." segments and links, so an image name from info.json cannot
     * place the cover source outside the extracted folder. The appended separator keeps a sibling
     * such as "/x/book2" from matching the base "/x/book".
     */
    private static boolean isWithinDir(String dir, File file) throws IOException {
        String base = new File(dir).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    protected void importBook(Context context, String filePath, String namePrefix) {
        String unzip = "";
        File file = new File(filePath);
        try {
            // Strips ".ext" from the file name: "12345.zip" gives "12345", while "book.zip" gives
            // "book", which fails the digit check below.
            String bookId = file.getName().replace("." + FileUtils.getFileExtension(filePath), "");
            if (!bookId.matches("^[0-9]+$")) {
                notifyError("");
                return;
            }
            // This check uses the id from the file name before unzipping; a second check below
            // uses the id parsed from info.json.
            if (BookInfoMod.getInstance().isBookInDB(bookId, "0")) {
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
            File infoFile = new File(unzip + "/info.json");
            if (infoFile.exists()) {
                BaseBook baseBook = new Gson().fromJson(FileUtils.readFileInDir(unzip, "info.json").toString(), BaseBook.class);
                infoFile.delete();
                if (baseBook == null) {
                    notifyError("小说信息解析错误");
                    return;
                }
                if (BookInfoMod.getInstance().isBookInDB("" + baseBook.getId(), "0")) {
                    notifyError("小说已经存在");
                    return;
                }
                baseBook.setImage_link(resolveImageUrl(baseBook.getImage_link()));
                // getImage names the cover inside the archive, while the resolved link's key and
                // extension name the stored copy, so one link always maps to one image file.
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
                    // The pages are converted in place first, and then the whole folder is moved
                    // to a directory named by the id from info.json.
                    bookDir.renameTo(new File(AppConstants.ROOT_DIR + "/wtzwReader/file/" + baseBook.getId()));
                }
                baseBook.setBookType("0");
                BookInfoMod.getInstance().addBookToShelf(baseBook, BookInfoMod.TypeOfAddBook.Manual);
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
            if (unzip != null && !unzip.equals("") && getClass().getSimpleName().equals("BatchZipImporter")) {
                FileUtils.deleteRecursively(unzip);
            }
        }
        // Reached only when the try block ends without returning or throwing, so success comes
        // after addBookToShelf and never after an error report.
        notifySuccess();
    }
}
