/*
 * Extracts and creates zip archives with zip4j. The three unzip entry points only choose a
 * destination folder and then share extractZipEntries. That method validates the archive, applies
 * the password if the archive is encrypted, rejects entries whose paths leave the folder, extracts
 * everything and passes each extracted file to FileUtils.processFileContent with an
 * HtmlTextConverter. The zip entry points fill in defaults and end in zipFileOrDirectory, which
 * works out the target with resolveZipPath and returns that path, or null when zip4j throws.
 */
package com.alretec.reader.util;

import android.text.TextUtils;

import com.alretec.reader.html.HtmlTextConverter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipUtils {
    /**
     * 解压文件
     *
     * @param zipPath
     * @param decompressDir
     * @param password      密码
     * @return 压缩包解压后的文件 Array
     * @throws ZipException
     */
    public static File[] unzipFile(String zipPath, String decompressDir, String password) throws ZipException {
        return extractZipEntries(new File(zipPath), decompressDir, password);
    }

    /**
     * 解压文件
     *
     * @param zipPath
     * @param password 密码
     * @return 解压后的文件 Array
     * @throws ZipException
     */
    public static File[] unzipFileToParent(String zipPath, String password) throws ZipException {
        // 解压路径为压缩文件的父目录
        File zipFile = new File(zipPath);
        // getParentFile is null for a bare file name, so zipPath needs a directory part.
        String decompressDir = zipFile.getParentFile().getAbsolutePath();
        return extractZipEntries(zipFile, decompressDir, password);
    }

    /**
     * 解压文件到以压缩包命名的文件夹中
     *
     * @param zipFile
     * @param password 密码
     * @return 压缩包解压后的文件 Array
     * @throws ZipException
     */
    public static File[] unzipToSiblingFolder(File zipFile, String password) throws ZipException {
        String strZipPath = zipFile.getName();
        // Strips the last extension, so /a/book.zip extracts into /a/book. A name with no dot
        // makes substring throw.
        strZipPath = strZipPath.substring(0, strZipPath.lastIndexOf("."));
        // 解压路径为压缩文件的旁边
        String decompressDir = zipFile.getParent() + "/" + strZipPath;
        return extractZipEntries(zipFile, decompressDir, password);
    }

    /**
     * 解压文件
     *
     * @param zipFile 压缩文件
     * @param decompressDir 解压路径
     * @param password 密码
     * @return 压缩包解压后的文件 Array
     * @throws ZipException 压缩文件不合法或解压失败
     */
    public static File[] extractZipEntries(File zipFile, String decompressDir, String password) throws ZipException {
        File[] unZipFiles = null;
        ZipFile zipLocalFile = new ZipFile(zipFile);
        if (zipLocalFile.isValidZipFile()) {
            File destDir = new File(decompressDir);
            if (destDir.isDirectory() && !destDir.exists()) {
                destDir.mkdir();
            }
            if (zipLocalFile.isEncrypted()) {
                zipLocalFile.setPassword(password); // 处理需要密码的 zip包
            }
            // Entry paths are checked before extractAll, so no file is written when any entry
            // would land outside decompressDir.
            List<FileHeader> fileHeaderList = zipLocalFile.getFileHeaders();
            checkEntryPaths(fileHeaderList, destDir);
            zipLocalFile.extractAll(decompressDir); // 解压到 decompressDir 目录下
            List<File> unzipFiles = new ArrayList<File>();
            for (FileHeader fileHeader : fileHeaderList) {
                if (!fileHeader.isDirectory()) { // 不是文件夹，则加入到 unZipFiles
                    // The path joins decompressDir and the entry name with "/", and the returned
                    // File is built from the same parts. The array therefore lists regular files
                    // in header order, without directories.
                    FileUtils.processFileContent(decompressDir + "/" + fileHeader.getFileName(), new HtmlTextConverter());
                    unzipFiles.add(new File(destDir, fileHeader.getFileName()));
                }
            }
            unZipFiles = new File[unzipFiles.size()];
            unzipFiles.toArray(unZipFiles);
        } else {
            throw new ZipException("压缩文件不合法，可能被损坏");
        }
        return unZipFiles;
    }

    private static void checkEntryPaths(List<FileHeader> fileHeaderList, File destDir) throws ZipException {
        try {
            // Canonical paths resolve ".." segments and symbolic links, so an entry such as "../x"
            // resolves beside the folder and fails the check.
            String basePath = destDir.getCanonicalPath();
            // Comparing against the base path plus a separator stops a sibling such as /out2/f
            // from passing as inside /out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            for (FileHeader fileHeader : fileHeaderList) {
                String entryPath = new File(destDir, fileHeader.getFileName()).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    throw new ZipException("压缩文件条目路径超出解压目录: " + fileHeader.getFileName());
                }
            }
        } catch (IOException e) {
            // Failures to canonicalize a path are rethrown as ZipException, so callers handle a
            // single exception type.
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * 默认将文件压缩至{path}.zip
     *
     * @param path 待压缩文件
     * @return 返回null表示异常，否则返回压缩包路径
     */
    public static String zipFile(String path) {
        // Expands to zipFileOrDirectory(path, null, true, null): default target beside the source,
        // folder itself included, no encryption.
        return zipFileEncrypted(path, null);
    }

    /**
     * 将文件压缩至默认位置{path}.zip
     *
     * @param path 待压缩文件
     * @param password 压缩加密密码
     * @return 返回null表示异常，否则返回压缩包路径
     */
    public static String zipFileEncrypted(String path, String password) {
        return zipFileWithPassword(path, null, password);
    }

    /**
     *
     * @param path 待压缩文件
     * @param zipPath 压缩目标地址，如果是文件夹则该文件夹下{path}.zip如果是文件则直接压缩至该文件
     * @param password 压缩加密密码
     * @return 返回null表示异常，否则返回压缩包路径
     */
    public static String zipFileWithPassword(String path, String zipPath, String password) {
        return zipFileOrDirectory(path, zipPath, true, password);
    }

    /**
     *
     * @param path 待压缩文件或文件夹
     * @param zipPath 压缩目标地址，如果是文件夹则该文件夹下{path}.zip如果是文件则直接压缩至该文件
     * @param includeFiles    是否包含文件夹本身（如果path是文件夹）
     * @param password 加密密码，为空则不加密
     * @return 返回null表示异常，否则返回压缩包路径
     */
    public static String zipFileOrDirectory(String path, String zipPath, boolean includeFiles, String password) {
        File file = new File(path);
        // The path is resolved before zip4j sees it; a given zipPath also gets its parent folders
        // created here.
        zipPath = resolveZipPath(file, zipPath);

        ZipParameters para = new ZipParameters();
        para.setCompressionMethod(8); // deflate
        para.setCompressionLevel(5); // 普通压缩级别
        // An empty or null password leaves the archive unencrypted.
        if (!StringUtils.isEmpty(password)) {
            para.setEncryptFiles(true);
            para.setEncryptionMethod(0); // 标准加密
            para.setPassword(password);
        }

        String resultPath = zipPath;
        try {
            ZipFile file2Zip = new ZipFile(zipPath);
            if (file.isDirectory()) {
                // With includeFiles false, only the folder's direct children are added, so the
                // archive has no top-level folder entry. With true, addFolder stores the folder
                // itself.
                if (!includeFiles) {// 只压缩文件夹里面的内容
                    File[] files = file.listFiles();
                    ArrayList<File> addFiles = new ArrayList<File>();
                    Collections.addAll(addFiles, files);
                    file2Zip.addFiles(addFiles, para);
                } else {
                    file2Zip.addFolder(file, para);
                }
            } else {
                file2Zip.addFile(file, para);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            resultPath = null;
        }

        return resultPath;
    }

    /**
     * With no zipPath, the archive goes beside the source: /a/docs gives /a/docs.zip and /a/b.txt
     * gives /a/b.zip, and a file without an extension keeps its full name. A given zipPath ending
     * in a separator is a folder that receives the source's name plus .zip; any other given
     * zipPath is used as is.
     */
    private static String resolveZipPath(File file, String zipPath){
        if(TextUtils.isEmpty(zipPath)){
            if(file.isDirectory()){
                zipPath = file.getParent() + File.separator + file.getName() + ".zip";
            }else{
                String filename = file.getName().lastIndexOf(".") < 0 ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf("."));
                zipPath = file.getParent() + File.separator + filename + ".zip";
            }
        }else{
            ensureParentDirectory(zipPath);
            if(zipPath.endsWith(File.separator)){
                // Unlike the default branch, a file name without a dot makes substring throw here.
                String filename = file.isDirectory()? file.getName(): file.getName().substring(0, file.getName().lastIndexOf("."));
                zipPath = zipPath + filename + ".zip";
            }
        }
        return zipPath;
    }

    /**
     * For a path ending in a separator, that path itself is created; otherwise the part before the
     * last separator is created. A path with no separator makes substring throw.
     */
    private static void ensureParentDirectory(String zipPath){
        File parentFile;
        if(zipPath.endsWith(File.separator)){
            parentFile = new File(zipPath);
        }else{
            parentFile = new File(zipPath.substring(0, zipPath.lastIndexOf(File.separator)));
        }

        if(!parentFile.exists()){
            parentFile.mkdirs();
        }
    }
}
