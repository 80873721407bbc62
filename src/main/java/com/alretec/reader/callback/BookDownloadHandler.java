/*
 * Maps download result messages to LoadCallback calls. When msg.what is 200, the zip named after
 * the book id is unzipped and then deleted. The first line of "<passid>.txt" in the unzipped
 * folder is parsed as an integer currency total and stored through CommonMethod, and then success
 * is reported. When msg.what is 201, error 100009 is reported, and 100007 reports 100007, each
 * with its ErrorCodes message. Any other what value is ignored, and no listener call is made.
 */
package com.alretec.reader.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alretec.reader.callback2.LoadCallback;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class BookDownloadHandler extends Handler {

    private LoadCallback listener;

    private BaseBook book;

    public BookDownloadHandler(Context ctx, BaseBook book, LoadCallback listener) {
        this.book = book;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 200:
                // If no app file comes back, fileUrlPath stays empty and the book path below
                // becomes just "/" plus the passid plus ".txt".
                File file = FileUtils.createAppFile(book.getId() + ".zip");
                String fileUrlPath = "";
                if (file != null) {
                    // The path returned by the unzip step is the folder the txt is looked up in,
                    // and the zip is removed once it has been unpacked.
                    fileUrlPath = FileUtils.getFileExtensionAndUnzip(file.getAbsolutePath(), null);
                    file.delete();
                }

                fileUrlPath += "/" + CommonMethod.getPassid() + ".txt";
                File bookFile = new File(fileUrlPath);
                if (bookFile.exists()) {
                    try {
                        String encoding = "utf-8";
                        FileInputStream fis = new FileInputStream(fileUrlPath);
                        InputStreamReader read = new InputStreamReader(fis, encoding);
                        BufferedReader bufferedReader = new BufferedReader(read);
                        StringBuilder sb = new StringBuilder("");
                        String lineTxt = "";

                        // only the first line holds the currency total
                        String allCurrecnyTotal = null;
                        // The loop reads just one line and then breaks. An empty file leaves
                        // allCurrecnyTotal null, so parseInt throws, the exception is caught
                        // below, and the stored total stays as it was.
                        while ((lineTxt = bufferedReader.readLine()) != null) {
                            sb.append(lineTxt);

                            allCurrecnyTotal = lineTxt;
                            break;
                        }
                        fis.close();
                        // A first line that is not an integer, such as "12a", throws
                        // NumberFormatException, which is printed and otherwise ignored.
                        CommonMethod.setCurrencyTotal(Integer.parseInt(allCurrecnyTotal));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Success is still reported when the txt is missing or could not be parsed.
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            case 201:
                if (listener != null) {
                    listener.onError(100009, ErrorCodes.MESSAGES.get(100009));
                }
                break;
            case 100007:
                if (listener != null) {
                    listener.onError(100007, ErrorCodes.MESSAGES.get(100007));
                }
                break;
        }
    }
}
