/*
 * Mostly static helpers for the reader's file handling: GBK text files under the app directory or
 * any path, size and count helpers, shelf listings that build FileInfo entries, deletion and move
 * helpers, zip extraction with an optional HTML-to-text pass, and loading a book's chapter list
 * from JSON into ChapterInfoMod. Text goes through writeText and readText, and processFileContent
 * chains the two to rewrite a file in place through a TextConverter. The listing overloads fill in
 * nulls and end in two File-based workers that share the extension filter, icon choice and
 * local-shelf flag. No state is kept between calls; the synchronized methods share only the class
 * lock.
 */
package com.alretec.reader.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alretec.reader.R;
import com.alretec.reader.activity.shelf.BookShelfHelper;
import com.alretec.reader.activity.shelf.ExtensionFilter;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.entities.response.ChapterInfoResponse;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.models.FileInfo;
import com.alretec.reader.html.HtmlTextConverter;
import com.alretec.reader.html.TextConverter;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Holds no instance state; every method except countEntries is static.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The path is built by plain concatenation under BASE_DIR/wtzwReader/file/, so filePath must
     * end with a separator: "12/" and "a.txt" give ".../file/12/a.txt", while "12" would give
     * ".../file/12a.txt".
     */
    public static void writeFile(String filePath, String fileName, String content) {
        writeText(AppConstants.BASE_DIR + "/wtzwReader/file/" + filePath + fileName, content);
    }

    /**
     * dirPath is joined without a separator, so callers pass it with a trailing one;
     * readFileInDir, by contrast, inserts "/" itself.
     */
    public static void writeFileInDir(String dirPath, String fileName, String content) {
        writeText(dirPath + fileName, content);
    }

    /**
     * Overwrites the file at path with content encoded as GBK, creating missing parent directories
     * and the file first; null content leaves an empty file. Exceptions are printed, not thrown;
     * other throwables are rethrown after the streams are closed.
     */
    public static void writeText(String path, String content) {
        // The lock is the String object passed in, so two callers only exclude each other when
        // they hand over the same instance; processFileContent already holds this lock on the same
        // object, and Java monitors are reentrant.
        synchronized (path) {
            FileOutputStream outputStream = null;
            DataOutputStream output = null;
            try {
                if (content == null) {
                    content = "";
                }
                File myFile = new File(path);
                // For a bare name with no directory part getParent returns null and the File
                // constructor throws NullPointerException, which the handler below prints, so
                // nothing is written.
                File parentDir = new File(myFile.getParent());
                if (!(parentDir.exists() && parentDir.isDirectory())) {
                    parentDir.mkdirs();
                    Logger.verbose(TAG, "Create the path:" + AppConstants.BASE_DIR + "/wtzwReader/file/");
                }
                if (!myFile.exists()) {
                    myFile.createNewFile();
                    Logger.verbose(TAG, "Create the file:" + path);
                }
                // append is false, so any existing content is truncated and the file holds exactly
                // the new bytes.
                outputStream = new FileOutputStream(myFile, false);
                output = new DataOutputStream(outputStream);
                // GBK here must match the decoder in readText; characters GBK cannot represent are
                // replaced by getBytes and do not survive a write-and-read round trip.
                output.write(content.getBytes("GBK"));
                // Closing the DataOutputStream also closes the FileOutputStream beneath it, so the
                // closes that follow act on streams that are already closed.
                output.close();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable th) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                throw th;
            }
        }
    }

    /**
     * fileName may include subfolders below the app file directory, e.g. "12/chapter.json".
     */
    public static String readAppFile(String fileName) {
        return readText(AppConstants.BASE_DIR + "/wtzwReader/file/" + fileName);
    }

    public static String readFileInDir(String dirPath, String fileName) {
        return readText(dirPath + "/" + fileName);
    }

    /**
     * Decodes the whole file as GBK and joins its lines with no separator, so "ab\ncd" comes back
     * as "abcd". A missing or unreadable file gives "" rather than null, so callers cannot tell an
     * absent file from an empty one.
     */
    public static String readText(String path) {
        File myFile = new File(path);
        File fileParent = new File(myFile.getParent());
        // Uses mkdir, so only the last missing directory level is created; the read below does not
        // depend on it succeeding.
        if (fileParent == null || !fileParent.exists()) {
            fileParent.mkdir();
        }
        BufferedInputStream inputStream = null;
        BufferedReader input = null;
        StringBuilder str = new StringBuilder("");
        try {
            inputStream = new BufferedInputStream(new FileInputStream(myFile));
            try {
                // The reader stays null only if GBK were unsupported; the loop is then skipped and
                // "" is returned.
                input = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (input != null) {
                while (true) {
                    String buf = input.readLine();
                    if (buf == null) {
                        break;
                    }
                    // readLine strips the line terminator and nothing is appended in its place.
                    str.append(buf);
                }
                input.close();
            }
            inputStream.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str.toString();
    }

    /**
     * Collects all bytes and decodes them with the platform default charset, unlike the GBK used
     * by readText. The passed stream is closed only on the success path; an IOException is logged
     * and null returned.
     */
    public static String readStreamToString(FileInputStream inputStream) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            while (true) {
                // read returns how many bytes it filled, at most 512, or -1 at end of stream; only
                // that many are copied out.
                int readIndex = inputStream.read(buffer);
                if (readIndex == -1) {
                    break;
                }
                bout.write(buffer, 0, readIndex);
            }
            bout.close();
            inputStream.close();
            return bout.toString();
        } catch (IOException e) {
            Logger.info("FileTest", e.getMessage());
            return null;
        }
    }

    /**
     * Creates every missing level of dirPath and returns a File for fileName inside it; the file
     * itself is not created.
     */
    public static File getFileInDir(String dirPath, String fileName) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(dirPath, fileName);
    }

    /**
     * Writes buffer to <external storage>/<folder>/<fileName>, replacing any existing file.
     * Returns true when the write finishes and false when an Exception occurs, which is printed.
     */
    public static boolean writeBytes(byte[] buffer, String folder, String fileName) {
        String filePath = "";
        // Without a mounted card no directory prefix is added, so folder is not used and fileName
        // is taken as given.
        if (DeviceUtil.isSdCardMounted()) {
            filePath = Environment.getExternalStorageDirectory() + File.separator + folder + File.separator;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath + fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(buffer);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            return false;
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns the part after the last separator; with no separator lastIndexOf gives -1, so
     * "/a/b.txt" gives "b.txt" and "b.txt" stays "b.txt".
     */
    public static String getFileName(String fileFullName) {
        if (StringUtils.isEmpty(fileFullName)) {
            return "";
        }
        return fileFullName.substring(fileFullName.lastIndexOf(File.separator) + 1);
    }

    /**
     * Takes the text between the last separator and the last dot, e.g. "/books/a.b.txt" gives
     * "a.b".
     */
    public static String getFileBaseName(String fileFullName) {
        String fileName;
        if (StringUtils.isEmpty(fileFullName)) {
            fileName = "";
        } else {
            int endIndex = fileFullName.lastIndexOf('.');
            fileName = fileFullName.substring(fileFullName.lastIndexOf(File.separator) + 1, endIndex);
        }
        return fileName;
    }

    /**
     * Returns the text after the last dot with its case kept, e.g. "book.EPUB" gives "EPUB"; a
     * name with no dot is returned whole, since -1 + 1 is 0.
     */
    public static String getFileExtension(String fileFullName) {
        if (StringUtils.isEmpty(fileFullName)) {
            return "";
        }
        return fileFullName.substring(fileFullName.lastIndexOf('.') + 1);
    }

    /**
     * A missing path yields 0, the same as an empty file.
     */
    public static long getFileSize(String fullPath) {
        File f = new File(fullPath);
        if (f == null || !f.exists()) {
            return 0;
        }
        return f.length();
    }

    /**
     * Steps by 1024 with up to two decimals: 1536 gives 1.5 and "1.5K"; 2621440 gives 2560 KB,
     * which reaches 1024, so 2.5 and "2.5M". Zero or negative sizes give "0" with no unit.
     */
    public static String formatSize(long fileSize) {
        if (fileSize <= 0) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("##.##");
        float sizeKb = ((float) fileSize) / 1024.0f;
        return sizeKb >= 1024.0f ? df.format((double) (sizeKb / 1024.0f)) + "M" : df.format((double) sizeKb) + "K";
    }

    public static String formatFileSize(long fileS) {
        // The "#.00" pattern always prints two decimals, e.g. 1536 gives "1.50KB" and 512 gives
        // "512.00B"; the thresholds are 1024, 1024² and 1024³ bytes.
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS < 1024) {
            return df.format((double) fileS) + "B";
        }
        if (fileS < 1048576) {
            return df.format(((double) fileS) / 1024.0d) + "KB";
        }
        if (fileS < 1073741824) {
            return df.format(((double) fileS) / 1048576.0d) + "MB";
        }
        // At 1 GiB and above the suffix is "G", e.g. 3221225472 gives "3.00G".
        return df.format(((double) fileS) / 1.073741824E9d) + "G";
    }

    /**
     * Sums file lengths through the whole tree below target, recursing into each subdirectory and
     * also adding the length reported for the directory entry itself. A null or non-directory
     * target gives 0. unzip and moveDirectory only test the result against zero.
     */
    public static long getDirectorySize(File target) {
        long size = 0;
        if (target != null && target.isDirectory()) {
            File[] listFiles = target.listFiles();
            for (File f : listFiles) {
                if (f.isFile()) {
                    size += f.length();
                } else if (f.isDirectory()) {
                    size = (size + f.length()) + getDirectorySize(f);
                }
            }
        }
        return size;
    }

    /**
     * Counts the non-directory entries of the whole tree: each level starts with its entry count,
     * and every subdirectory trades its own slot (the -1) for the count inside it. Two files plus
     * a subfolder of three files give 3 + 3 - 1 = 5; an empty subfolder adds 0 - 1, removing its
     * slot.
     */
    public long countEntries(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return 0;
        }
        File[] listFiles = folder.listFiles();
        long count = listFiles.length;
        for (File f : listFiles) {
            if (f.isDirectory()) {
                count = (count + countEntries(f)) - 1;
            }
        }
        return count;
    }

    /**
     * A null filter makes listFiles return every entry, so directories count as well.
     */
    public static int countFiles(File target) {
        return countFiltered(target, null);
    }

    /**
     * Counts the direct entries accepted by filter, one level only; a null, non-directory or
     * unlistable target gives 0. The loop simply counts up to listFiles.length.
     */
    public static int countFiltered(File target, ExtensionFilter filter) {
        if (target == null || !target.isDirectory()) {
            return 0;
        }
        File[] listFiles = target.listFiles(filter);
        int count = 0;
        if (listFiles != null && listFiles.length > 0) {
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                count++;
                i++;
            }
        }
        return count;
    }

    /**
     * These overloads fill in nulls and end in the two File-based workers: every form except the
     * String overload of getFileInfoListRecursive reaches the flat one-level listing. An empty
     * path string returns null, not an empty list.
     */
    public static List<FileInfo> getFileInfoList(String folderPath) {
        return getFileInfoList(folderPath, null);
    }

    public static List<FileInfo> getFileInfoList(String folderPath, ExtensionFilter filter) {
        return TextUtils.isEmpty(folderPath) ? null : getFileInfoListRecursive(new File(folderPath), filter);
    }

    public static List<FileInfo> getFileInfoList(String path, ExtensionFilter filter, Map<String, Integer> localFileMap) {
        return getFileInfoList(path, filter, localFileMap, null);
    }

    public static List<FileInfo> getFileInfoList(String path, ExtensionFilter filter, Map<String, Integer> localFileMap, BookShelfHelper sort) {
        return TextUtils.isEmpty(path) ? null : getFileInfoList(new File(path), filter, localFileMap, sort);
    }

    public static List<FileInfo> getFileInfoListRecursive(String folderPath, ExtensionFilter filter, Map<String, Integer> localFileMap, BookShelfHelper sort) {
        return TextUtils.isEmpty(folderPath) ? null : getFileInfoListRecursive(new File(folderPath), filter, localFileMap, sort);
    }

    public static List<FileInfo> getFileInfoList(File folder) {
        return getFileInfoListRecursive(folder, null);
    }

    /**
     * Delegates to the flat one-level listing with no shelf map and no sort; the three-level walk
     * is reached only through the four-argument getFileInfoListRecursive overloads.
     */
    public static List<FileInfo> getFileInfoListRecursive(File folder, ExtensionFilter filter) {
        return getFileInfoList(folder, filter, null);
    }

    public static List<FileInfo> getFileInfoList(File folder, ExtensionFilter filter, Map<String, Integer> localFileMap) {
        return getFileInfoList(folder, filter, localFileMap, null);
    }

    /**
     * Lists one level of folder through filter and returns directories first, then files, each
     * group in listFiles order unless sort reorders the whole list. Returns null rather than an
     * empty list when folder is missing or nothing matches.
     */
    public static List<FileInfo> getFileInfoList(File folder, ExtensionFilter filter, Map<String, Integer> localFileMap, BookShelfHelper sort) {
        List<FileInfo> list = null;
        Logger.debug("getFileInfoList-------");
        if (folder == null || !folder.exists()) {
            return null;
        }
        File[] files = folder.listFiles(filter);
        // listFiles gives null when folder is not a directory or cannot be read, so both cases
        // also return null.
        if (files == null || files.length <= 0) {
            return null;
        }
        Logger.debug("files:" + files.length);
        list = new ArrayList();
        List<FileInfo> idDirList = new ArrayList();
        List<FileInfo> idFileList = new ArrayList();
        for (File file : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.fileName = file.getName();
            fileInfo.Selected = false;
            fileInfo.path = file.getAbsolutePath();
            fileInfo.fileType = getFileExtension(fileInfo.fileName);
            if (file.isDirectory()) {
                fileInfo.isDir = true;
                fileInfo.fileIcon = R.drawable.folder;
                // A directory's count is its number of direct entries that pass the same filter,
                // not a recursive total.
                fileInfo.count = countFiltered(file, filter);
                idDirList.add(fileInfo);
            } else if (file.isFile()) {
                fileInfo.isDir = false;
                // The icon depends on the extension compared in lower case: "epub" gets
                // misc_file_doc, "mobi" gets misc_file_pdf, and every other extension gets the
                // default book icon.
                if (fileInfo.fileType == null || !fileInfo.fileType.toLowerCase().equals("epub")) {
                    if (fileInfo.fileType == null || !fileInfo.fileType.toLowerCase().equals("mobi")) {
                        fileInfo.fileIcon = R.drawable.book_shelf_item_icon_default;
                    } else {
                        fileInfo.fileIcon = R.drawable.misc_file_pdf;
                    }
                } else {
                    fileInfo.fileIcon = R.drawable.misc_file_doc;
                }
                fileInfo.modifiedDate = file.lastModified();
                // The size is stored as the decimal string of the byte count, e.g. "2048".
                fileInfo.fileSize = "" + getFileSize(file.getAbsolutePath());
                fileInfo.fileType = getFileExtension(file.getName());
                fileInfo.canRead = file.canRead();
                fileInfo.canWrite = file.canWrite();
                fileInfo.isHidden = file.isHidden();
                // Keys in the shelf map are absolute paths; when the map is null or empty,
                // isInLocalShelf is not assigned here.
                if (localFileMap != null && localFileMap.size() > 0) {
                    fileInfo.isInLocalShelf = localFileMap.containsKey(fileInfo.path);
                    Logger.debug("fileInfo.isInLocalShelf :" + fileInfo.isInLocalShelf);
                }
                idFileList.add(fileInfo);
            }
        }
        if (!(idDirList == null || idDirList.size() <= 0 || list == null)) {
            list.addAll(idDirList);
        }
        if (!(idFileList == null || idFileList.size() <= 0 || list == null)) {
            list.addAll(idFileList);
        }
        if (!(sort == null || list == null)) {
            // Sorting runs after the directories-first concatenation, so a comparator can override
            // that grouping.
            Collections.sort(list, sort);
        }
        return list;
    }

    // Collects the files of the folder and of up to two directory levels below it, skipping
    // names containing "com.", "log" or "list" and files smaller than 2000 bytes.
    public static List<FileInfo> getFileInfoListRecursive(File folder, ExtensionFilter filter, Map<String, Integer> localFileMap, BookShelfHelper sort) {
        // Directories themselves never appear in this result; only files are returned.
        List<FileInfo> list = null;
        Logger.debug("getFileInfoList-------");
        if (folder == null || !folder.exists()) {
            return null;
        }
        File[] files = folder.listFiles(filter);
        if (files == null || files.length <= 0) {
            return null;
        }
        Logger.debug("files:" + files.length);
        list = new ArrayList();
        // idDirList collects the top-level files of folder, which are appended after every file
        // found inside subfolders.
        List<FileInfo> idDirList = new ArrayList();
        // Without sort, each top-level directory contributes its grandchild files subfolder by
        // subfolder, then its own direct files; the top-level files of folder come last.
        for (File fileChil : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.fileName = fileChil.getName();
            fileInfo.Selected = false;
            fileInfo.path = fileChil.getAbsolutePath();
            fileInfo.fileType = getFileExtension(fileInfo.fileName);
            if (fileChil.isDirectory()) {
                if (fileChil != null && fileChil.exists()) {
                    // The same filter applies at every level, so a filter that rejects directories
                    // also stops the descent.
                    File[] childFiles = fileChil.listFiles(filter);
                    if (childFiles != null && childFiles.length > 0) {
                        List<FileInfo> idFileChilList = new ArrayList();
                        for (File fileChilTwo : childFiles) {
                            FileInfo fileInfoTwo = new FileInfo();
                            fileInfoTwo.fileName = fileChilTwo.getName();
                            fileInfoTwo.Selected = false;
                            fileInfoTwo.path = fileChilTwo.getAbsolutePath();
                            fileInfoTwo.fileType = getFileExtension(fileInfoTwo.fileName);
                            if (fileChilTwo.isDirectory()) {
                                if (fileChilTwo != null && fileChilTwo.exists()) {
                                    File[] grandChildFiles = fileChilTwo.listFiles(filter);
                                    if (grandChildFiles != null && grandChildFiles.length > 0) {
                                        List<FileInfo> idFileList = new ArrayList();
                                        for (File fileChilThree : grandChildFiles) {
                                            FileInfo fileInfoThree = new FileInfo();
                                            fileInfoThree.fileName = fileChilThree.getName();
                                            fileInfoThree.Selected = false;
                                            fileInfoThree.path = fileChilThree.getAbsolutePath();
                                            fileInfoThree.fileType = getFileExtension(fileInfoThree.fileName);
                                            // At the third level only plain files are taken;
                                            // directories found there are skipped without
                                            // descending.
                                            if (!fileChilThree.isDirectory() && fileChilThree.isFile()) {
                                                fileInfoThree.isDir = false;
                                                if (fileInfoThree.fileType == null || !fileInfoThree.fileType.toLowerCase().equals("epub")) {
                                                    if (fileInfoThree.fileType == null || !fileInfoThree.fileType.toLowerCase().equals("mobi")) {
                                                        fileInfoThree.fileIcon = R.drawable.book_shelf_item_icon_default;
                                                    } else {
                                                        fileInfoThree.fileIcon = R.drawable.misc_file_pdf;
                                                    }
                                                } else {
                                                    fileInfoThree.fileIcon = R.drawable.misc_file_doc;
                                                }
                                                fileInfoThree.modifiedDate = fileChilThree.lastModified();
                                                fileInfoThree.fileSize = "" + getFileSize(fileChilThree.getAbsolutePath());
                                                fileInfoThree.fileType = getFileExtension(fileChilThree.getName());
                                                fileInfoThree.canRead = fileChilThree.canRead();
                                                fileInfoThree.canWrite = fileChilThree.canWrite();
                                                fileInfoThree.isHidden = fileChilThree.isHidden();
                                                if (localFileMap != null && localFileMap.size() > 0) {
                                                    fileInfoThree.isInLocalShelf = localFileMap.containsKey(fileInfoThree.path);
                                                    Logger.debug("fileInfoTwo.isInLocalShelf :" + fileInfoThree.isInLocalShelf);
                                                }
                                                // A file is kept only if its name is non-empty,
                                                // passes the three StringUtils.contains checks and
                                                // is at least 2000 bytes: a 1999-byte file is
                                                // dropped, a 2000-byte one kept. fileSize was just
                                                // built from a long, so parseLong cannot fail here.
                                                if (!(TextUtils.isEmpty(fileInfoThree.fileName) || StringUtils.contains("com.", fileInfoThree.fileName) || StringUtils.contains("log", fileInfoThree.fileName) || StringUtils.contains("list", fileInfoThree.fileName) || (!TextUtils.isEmpty(fileInfoThree.fileSize) && Long.parseLong(fileInfoThree.fileSize) < 2000)) && idFileList != null) {
                                                    idFileList.add(fileInfoThree);
                                                }
                                            }
                                        }
                                        if (idFileList != null && idFileList.size() > 0) {
                                            for (int m = 0; m < idFileList.size(); m++) {
                                                list.add(idFileList.get(m));
                                            }
                                        }
                                    }
                                }
                            } else if (fileChilTwo.isFile()) {
                                fileInfoTwo.isDir = false;
                                if (fileInfoTwo.fileType == null || !fileInfoTwo.fileType.toLowerCase().equals("epub")) {
                                    if (fileInfoTwo.fileType == null || !fileInfoTwo.fileType.toLowerCase().equals("mobi")) {
                                        fileInfoTwo.fileIcon = R.drawable.book_shelf_item_icon_default;
                                    } else {
                                        fileInfoTwo.fileIcon = R.drawable.misc_file_pdf;
                                    }
                                } else {
                                    fileInfoTwo.fileIcon = R.drawable.misc_file_doc;
                                }
                                fileInfoTwo.modifiedDate = fileChilTwo.lastModified();
                                fileInfoTwo.fileSize = "" + getFileSize(fileChilTwo.getAbsolutePath());
                                fileInfoTwo.fileType = getFileExtension(fileChilTwo.getName());
                                fileInfoTwo.canRead = fileChilTwo.canRead();
                                fileInfoTwo.canWrite = fileChilTwo.canWrite();
                                fileInfoTwo.isHidden = fileChilTwo.isHidden();
                                if (localFileMap != null && localFileMap.size() > 0) {
                                    fileInfoTwo.isInLocalShelf = localFileMap.containsKey(fileInfoTwo.path);
                                    Logger.debug("fileInfoOne.isInLocalShelf :" + fileInfoTwo.isInLocalShelf);
                                }
                                // The same test applies to second-level files; they are buffered
                                // in idFileChilList and appended after this directory's
                                // grandchildren.
                                if (!(TextUtils.isEmpty(fileInfoTwo.fileName) || StringUtils.contains("com.", fileInfoTwo.fileName) || StringUtils.contains("log", fileInfoTwo.fileName) || StringUtils.contains("list", fileInfoTwo.fileName) || (!TextUtils.isEmpty(fileInfoTwo.fileSize) && Long.parseLong(fileInfoTwo.fileSize) < 2000)) && idFileChilList != null) {
                                    idFileChilList.add(fileInfoTwo);
                                }
                            }
                        }
                        if (idFileChilList != null && idFileChilList.size() > 0) {
                            for (int l = 0; l < idFileChilList.size(); l++) {
                                list.add(idFileChilList.get(l));
                            }
                        }
                    }
                }
            } else if (fileChil.isFile()) {
                fileInfo.isDir = false;
                if (fileInfo.fileType == null || !fileInfo.fileType.toLowerCase().equals("epub")) {
                    if (fileInfo.fileType == null || !fileInfo.fileType.toLowerCase().equals("mobi")) {
                        fileInfo.fileIcon = R.drawable.book_shelf_item_icon_default;
                    } else {
                        fileInfo.fileIcon = R.drawable.misc_file_pdf;
                    }
                } else {
                    fileInfo.fileIcon = R.drawable.misc_file_doc;
                }
                fileInfo.modifiedDate = fileChil.lastModified();
                fileInfo.fileSize = "" + getFileSize(fileChil.getAbsolutePath());
                fileInfo.fileType = getFileExtension(fileChil.getName());
                fileInfo.canRead = fileChil.canRead();
                fileInfo.canWrite = fileChil.canWrite();
                fileInfo.isHidden = fileChil.isHidden();
                if (localFileMap != null && localFileMap.size() > 0) {
                    fileInfo.isInLocalShelf = localFileMap.containsKey(fileInfo.path);
                    Logger.debug("fileInfo.isInLocalShelf :" + fileInfo.isInLocalShelf);
                }
                // The same test applies to top-level files, which wait in idDirList until all
                // subfolder results are in.
                if (!(TextUtils.isEmpty(fileInfo.fileName) || StringUtils.contains("com.", fileInfo.fileName) || StringUtils.contains("log", fileInfo.fileName) || StringUtils.contains("list", fileInfo.fileName) || (!TextUtils.isEmpty(fileInfo.fileSize) && Long.parseLong(fileInfo.fileSize) < 2000)) && idDirList != null) {
                    idDirList.add(fileInfo);
                }
            }
        }
        if (!(idDirList == null || idDirList.size() <= 0 || list == null)) {
            for (int i = 0; i < idDirList.size(); i++) {
                list.add(idDirList.get(i));
            }
        }
        if (!(sort == null || list == null)) {
            Collections.sort(list, sort);
        }
        return list;
    }

    /**
     * null and directories give "" rather than a size; files use formatFileSize, so 1536 bytes
     * gives "1.50KB".
     */
    public static String getFormattedSize(File f) {
        if (f == null || f.isDirectory()) {
            return "";
        }
        return formatFileSize(f.length());
    }

    /**
     * Reads one byte at a time until end of stream and returns them all; in is left open for the
     * caller to close.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            int next = in.read();
            if (next == -1) {
                break;
            }
            bytes.write(next);
        }
        byte[] toReturn = bytes.toByteArray();
        bytes.close();
        return toReturn;
    }

    /**
     * path is appended directly to the external storage root, so it must start with a separator,
     * e.g. "/books/a.txt".
     */
    public static boolean existsOnExternalStorage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(Environment.getExternalStorageDirectory().toString() + path).exists();
    }

    /**
     * Returns free external space in KB, -1 when storage is not mounted and 0 if StatFs fails.
     * 1000 available blocks of 4096 bytes give 4096000 / 1024 = 4000; the casts to long keep that
     * product from overflowing int.
     */
    public static long getAvailableStorageKb() {
        long availableBlocks = 0;
        if (Environment.getExternalStorageState().equals("mounted")) {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                availableBlocks = (((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize())) / 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            availableBlocks = -1;
        }
        return availableBlocks;
    }

    /**
     * Creates one directory level under external storage, so its parent must already exist, and
     * folder must start with a separator. Returns true for any non-empty folder whatever mkdir
     * reported; a null folder throws NullPointerException.
     */
    public static boolean createExternalDir(String folder) {
        if (folder.equals("")) {
            return false;
        }
        new File(Environment.getExternalStorageDirectory().toString() + folder).mkdir();
        return true;
    }

    /**
     * Removes a file or a whole tree, children first, because File.delete only removes a directory
     * once it is empty. A missing path does nothing, and failed deletes are not reported.
     */
    public static void deleteRecursively(String fileName) {
        File path = new File(fileName);
        if (!path.exists()) {
            return;
        }
        if (path.isFile()) {
            path.delete();
        } else if (path.isDirectory()) {
            // listFiles is null for an unreadable directory; that case and the empty case both go
            // straight to deleting the directory.
            File[] files = path.listFiles();
            if (files == null || files.length == 0) {
                path.delete();
                return;
            }
            for (File f : files) {
                deleteRecursively(f.getAbsolutePath());
            }
            path.delete();
        }
    }

    /**
     * Deletes only the direct entries of path and then path itself; a subdirectory that still has
     * content survives its delete, and then so does path. Returns true once the loop finishes,
     * without checking any delete result, and false for "" or a non-directory.
     */
    public static boolean deleteDirectory(String path) {
        boolean flag = false;
        SecurityManager checker = new SecurityManager();
        if (!path.equals("")) {
            File directory = new File(path);
            Logger.debug(TAG, "delete path :" + directory);
            if (directory.isDirectory()) {
                String[] fileList = directory.list();
                try {
                    for (int i = 0; i < fileList.length; i++) {
                        new File(directory.toString() + "/" + fileList[i].toString()).delete();
                    }
                    directory.delete();
                    Logger.info(TAG, "DirectoryManager deleteDirectory" + path);
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Runs the same steps as deleteDirectory, so the directory itself is removed too when its
     * direct entries are gone.
     */
    public static boolean deleteDirectoryContents(String path) {
        boolean flag = false;
        SecurityManager checker = new SecurityManager();
        if (!path.equals("")) {
            File directory = new File(path);
            Logger.debug(TAG, "delete path :" + directory);
            if (directory.isDirectory()) {
                String[] fileList = directory.list();
                try {
                    for (int i = 0; i < fileList.length; i++) {
                        new File(directory.toString() + "/" + fileList[i].toString()).delete();
                    }
                    directory.delete();
                    Logger.info(TAG, "DirectoryManager deleteDirectory" + path);
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Only regular files are deleted; a directory, missing path or empty name returns false. true
     * means delete was called without a SecurityException; its boolean result is not consulted.
     */
    public static boolean deleteFile(String fileName) {
        boolean flag = false;
        Logger.verbose(TAG, "DirectoryManager deleteFile" + fileName);
        SecurityManager checker = new SecurityManager();
        if (!TextUtils.isEmpty(fileName)) {
            File path = new File(fileName);
            if (path.isFile()) {
                try {
                    Logger.verbose(TAG, "DirectoryManager deleteFile" + fileName);
                    path.delete();
                    flag = true;
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Returns the File for fileName under the app file directory, creating the directory and an
     * empty file when it does not exist yet. An existing file is returned untouched; if creation
     * fails the File is still returned and its exists() is false.
     */
    public static File createAppFile(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(AppConstants.BASE_DIR + "/wtzwReader/file/" + fileName);
        if (file == null || file.exists()) {
            return file;
        }
        try {
            File folder = new File(AppConstants.BASE_DIR + "/wtzwReader/file/");
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }

    /**
     * Synchronized on the FileUtils class, so this check shares one lock with existsFile, unzip
     * and getFileExtensionAndUnzip, but not with writeText, which locks on its path string.
     */
    public static synchronized boolean existsInAppDir(String fileName) {
        boolean exists;
        if (StringUtils.isEmpty(fileName)) {
            exists = false;
        } else {
            exists = new File(AppConstants.BASE_DIR + "/wtzwReader/file/" + fileName).exists();
        }
        return exists;
    }

    public static synchronized boolean existsFile(String path) {
        boolean exists;
        if (StringUtils.isEmpty(path)) {
            exists = false;
        } else {
            exists = new File(path).exists();
        }
        return exists;
    }

    public static boolean fileExists(String path) { return existsFile(path); }

    /**
     * Returns absolute paths of the direct files of dirPath; subdirectories are only logged. A
     * null dirPath gives an empty list, but a non-directory or empty directory gives null, so
     * callers see two different empty results.
     */
    public static ArrayList<String> listFilePaths(String dirPath) {
        ArrayList<String> list = new ArrayList();
        if (dirPath == null) {
            return list;
        }
        File file = new File(dirPath);
        if (file == null || !file.isDirectory()) {
            return null;
        }
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                Logger.verbose(TAG, "\u663e\u793a" + dirPath + "\u4e0b\u6240\u6709\u5b50\u76ee\u5f55\u53ca\u5176\u6587\u4ef6" + f.getAbsolutePath());
            } else {
                list.add(f.getAbsolutePath());
                Logger.verbose(TAG, "\u663e\u793a" + dirPath + "\u4e0b\u6240\u6709\u5b50\u76ee\u5f55" + f.getAbsolutePath() + ",\u6587\u4ef6\u540d\u79f0\uff1a" + f.getName());
            }
        }
        return list;
    }

    /**
     * Returns the names of zip entries ending in "txt", in the archive's entry order; the test
     * needs no dot, so "abctxt" matches too. null is returned for an empty name or when the
     * archive cannot be opened or read.
     */
    public static List<String> listTxtEntries(String zipFileName) {
        if (TextUtils.isEmpty(zipFileName)) {
            return null;
        }
        List<String> bookChapterIdsList = new ArrayList();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileName);
            Enumeration e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                if (entry.getName() != null && entry.getName().endsWith("txt")) {
                    bookChapterIdsList.add(entry.getName());
                }
            }
            Logger.debug(TAG, "bookChapterIdsList.toString():==" + bookChapterIdsList.toString());
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception eq) {
                    eq.printStackTrace();
                }
            }
            return bookChapterIdsList;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception eq2) {
                    eq2.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception eq22) {
                    eq22.printStackTrace();
                }
            }
            throw th;
        }
    }

    // Returns the output directory, or null when nothing was extracted or the archive failed.
    public static synchronized String unzip(String zipFileName, String outputDirectory) {
        ZipFile zipFile = null;
        try {
            // The finally block closes the ZipFile on every path, including the early returns.
            zipFile = new ZipFile(zipFileName);
            String destDirPath;
            // Without outputDirectory, files go beside the archive in a folder named after it:
            // "/sdcard/books/a.zip" extracts to "/sdcard/books/a".
            if (outputDirectory == null) {
                File zipFileObj = new File(zipFileName);
                destDirPath = zipFileObj.getParent() + "/" + zipFileObj.getName().replace("." + getFileExtension(zipFileName), "");
            } else {
                destDirPath = outputDirectory;
            }
            // Canonicalising both sides and adding a trailing separator means "../" in entry names
            // is resolved before comparing, and a sibling such as "/out2" cannot pass a prefix
            // test meant for "/out".
            String rootPath = new File(destDirPath).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                if (!entry.isDirectory()) {
                    // Directory entries are skipped; their folders are created on demand from file
                    // entries via getParentFile().mkdirs().
                    File file = new File(destDirPath, entry.getName());
                    // entries that would land outside the output directory are skipped
                    if (!file.getCanonicalPath().startsWith(rootPath)) {
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream os = new FileOutputStream(file);
                    // copyStream closes both streams itself, so the output file is complete when
                    // it returns and the close on the next line has no further effect.
                    copyStream(zipFile.getInputStream(entry), os);
                    os.close();
                }
            }
            File root = new File(destDirPath);
            // Success requires the destination to be a directory whose getDirectorySize is above
            // 0; otherwise null is returned even though the archive opened.
            if (root.isDirectory() && getDirectorySize(root) > 0) {
                return destDirPath;
            }
            return null;
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies through buffered wrappers, up to 8192 bytes per read, and returns the number of bytes
     * copied. Closing the wrappers also closes in and out, so the caller cannot use either
     * afterwards. A read or write error is printed and the count reached so far is returned.
     */
    private static int copyStream(InputStream in, OutputStream out) {
        byte[] b = new byte[8192];
        int sum = 0;
        BufferedInputStream bis = new BufferedInputStream(in, b.length);
        BufferedOutputStream bos = new BufferedOutputStream(out, b.length);
        try {
            int bytesRead;
            while (true) {
                bytesRead = bis.read(b, 0, b.length);
                if (bytesRead == -1) {
                    break;
                }
                bos.write(b, 0, bytesRead);
                sum += bytesRead;
            }
            // flush pushes the last partial buffer to out before the streams are closed.
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sum;
    }

    // Same as unzip, but every extracted file is also run through the HTML text converter.
    public static synchronized String getFileExtensionAndUnzip(String zipFileName, String outputDirectory) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileName);
            String destDirPath;
            if (outputDirectory == null) {
                File zipFileObj = new File(zipFileName);
                destDirPath = zipFileObj.getParent() + "/" + zipFileObj.getName().replace("." + getFileExtension(zipFileName), "");
            } else {
                destDirPath = outputDirectory;
            }
            String rootPath = new File(destDirPath).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                if (!entry.isDirectory()) {
                    File file = new File(destDirPath, entry.getName());
                    // entries that would land outside the output directory are skipped
                    if (!file.getCanonicalPath().startsWith(rootPath)) {
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream os = new FileOutputStream(file);
                    copyStream(zipFile.getInputStream(entry), os);
                    // The conversion runs after copyStream has closed the file, so
                    // processFileContent reads the complete entry and rewrites it as GBK; each
                    // extracted entry is converted, whatever its extension.
                    processFileContent(file.getAbsolutePath(), new HtmlTextConverter());
                    os.close();
                }
            }
            File root = new File(destDirPath);
            if (root.isDirectory() && getDirectorySize(root) > 0) {
                return destDirPath;
            }
            return null;
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the file in place: reads it as GBK through readText, hands the text to the
     * converter and writes the result back through writeText. Because readText joins lines without
     * separators, line breaks are gone before the converter sees the text. A null converter, or an
     * exception from it, leaves the file unchanged.
     */
    public static void processFileContent(String path, TextConverter textConverter) {
        // Locks the same String object that writeText locks again; the nested lock succeeds
        // because monitors are reentrant.
        synchronized (path) {
            if (textConverter != null) {
                try {
                    writeText(path, textConverter.convert(readText(path)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts each path in list order; a null list does nothing.
     */
    public static void processFileContents(ArrayList<String> filePaths, TextConverter textConverter) {
        if (filePaths != null) {
            for (int i = 0; i < filePaths.size(); i++) {
                processFileContent(filePaths.get(i), textConverter);
            }
        }
    }

    /**
     * Only the direct files of dirPath are converted; listFilePaths returns null for an empty or
     * non-directory path, which processFileContents treats as nothing to do.
     */
    public static void processDirectory(String dirPath, TextConverter textConverter) {
        processFileContents(listFilePaths(dirPath), textConverter);
    }

    /**
     * Moves one file by renaming it to destFileDir + its name, so destFileDir needs a trailing
     * separator. A missing source is ignored, and the result of renameTo, which may fail across
     * file systems, is not checked.
     */
    public static void moveFile(String sourceFilePath, String destFileDir) throws Exception {
        // Locks on the source path String in the same way as writeText, so it only excludes
        // callers passing the same instance.
        synchronized (sourceFilePath) {
            File sourceFile = new File(sourceFilePath);
            File destDir;
            if (sourceFile.exists()) {
                destDir = new File(destFileDir);
                if (!destDir.isDirectory()) {
                    destDir.mkdirs();
                }
                sourceFile.renameTo(new File(destFileDir + sourceFile.getName()));
            }
        }
    }

    public static void moveFiles(ArrayList<String> sourceFilePaths, String destFileDir) throws Exception {
        if (sourceFilePaths != null) {
            for (int i = 0; i < sourceFilePaths.size(); i++) {
                moveFile(sourceFilePaths.get(i), destFileDir);
            }
        }
    }

    /**
     * Moves the direct files only; subdirectories stay behind. The source directory is deleted
     * only when getDirectorySize reports 0, which is not the case while a subdirectory with
     * non-empty files remains.
     */
    public static void moveDirectory(String sourceDirPath, String destDirPath) throws Exception {
        moveFiles(listFilePaths(sourceDirPath), destDirPath);
        File sourceDir = new File(sourceDirPath);
        if (getDirectorySize(sourceDir) == 0) {
            sourceDir.delete();
        }
    }

    /**
     * Loads BASE_DIR/wtzwReader/file/<bookId>/chapter.json, parses it into a chapter list, stores
     * it through ChapterInfoMod under bookId and sha1, and returns the list. Returns null when the
     * file or context is missing or parsing yields null.
     */
    public static ArrayList<ChapterInfo> loadChapterInfo(Context context, int bookId, String sha1) {
        ArrayList<ChapterInfo> chapterInfoList = null;
        try {
            String path = AppConstants.BASE_DIR + "/wtzwReader/file/" + (bookId) + "/chapter.json";
            File chapterFile = new File(path);
            System.out.println("path:" + path);
            if (chapterFile == null || !chapterFile.exists() || context == null) {
                return null;
            }
            // The file content becomes the value of a "data" field, so a bare JSON array such as
            // "[{...}]" becomes "{\"data\":[{...}]}" and maps onto ChapterInfoResponse, whose
            // getData returns the list.
            StringBuilder json = new StringBuilder("{\"data\":" + readText(path) + "}");
            Gson gson = new Gson();
            // The same JSON is parsed twice, once for this null check and once to take the data.
            if (gson.fromJson(json.toString(), ChapterInfoResponse.class) == null) {
                return null;
            }
            chapterInfoList = gson.fromJson(json.toString(), ChapterInfoResponse.class).getData();
            // Chapters are stored only when at least one was parsed; an empty list is returned
            // without touching the store, and a null data field ends in the catch below.
            if (chapterInfoList.size() > 0) {
                ChapterInfoMod.getInstance().insertChapterInfo(chapterInfoList, bookId, sha1);
            }
            return chapterInfoList;
        } catch (Exception e) {
            e.getStackTrace();
            return chapterInfoList;
        }
    }

    /**
     * Drops leading path segments one at a time while the string is longer than 20 characters and
     * still has a separator, then prefixes "...": "/storage/emulated/0/books/a.txt" (31
     * characters) loses its leading separator, "storage/" and "emulated/", leaving "0/books/a.txt"
     * (13) and the result ".../0/books/a.txt". A final segment over 20 characters is kept whole.
     */
    public static String shortenPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.length() > 20 && path.indexOf(File.separator) >= 0) {
            return shortenPath(path.substring(path.indexOf(File.separator) + 1));
        }
        // A leading separator is kept, and only "..." is added in front, e.g. "/a/b" gives
        // ".../a/b".
        if (path.startsWith(File.separator)) {
            return "..." + path;
        }
        return ".../" + path;
    }

    // Picks the charset from the first two bytes of the file; GBK when no known mark is found.
    public static String detectEncoding(String path) {
        String encoding;
        // A null path returns null rather than falling back to GBK.
        if (path == null) {
            encoding = null;
        } else {
            int ch;
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(path));
                // The first byte fills the high half and the second the low half: 0xEF 0xBB give
                // 239·256 + 187 = 61371 (UTF-8), 0xFE 0xFF give 65279 (UTF-16BE), 0xFF 0xFE give
                // 65534. read returns -1 at end of file and that enters the sum, so an empty file
                // gives -257 and therefore GBK.
                ch = (bis.read() << 8) + bis.read();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // An unopenable or unreadable file gets -1 and so falls through to GBK.
                ch = -1;
            } catch (IOException e) {
                e.printStackTrace();
                ch = -1;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            switch (ch) {
                case 61371:
                    encoding = "UTF-8";
                    break;
                case 65279:
                    encoding = "UTF-16BE";
                    break;
                case 65534:
                    encoding = "Unicode";
                    break;
                default:
                    encoding = "GBK";
                    break;
            }
        }
        return encoding;
    }

    /**
     * Returns the last path segment without its final extension: "/books/a.b.txt" gives "a.b" and
     * "/books/readme" gives "readme". A name with no separator comes back unchanged, extension
     * included, e.g. "a.txt"; so does a path ending in a separator.
     */
    public static String getNameWithoutExtension(String fullname) {
        if (TextUtils.isEmpty(fullname)) {
            return "";
        }
        int seperatorIndex = fullname.lastIndexOf(File.separator);
        if (seperatorIndex < 0) {
            return fullname;
        }
        String substr = fullname.substring(seperatorIndex + 1);
        if (TextUtils.isEmpty(substr)) {
            return fullname;
        }
        int index = substr.lastIndexOf(".");
        if (index < 0) {
            return substr;
        }
        return substr.substring(0, index);
    }
}
