/*
 * A Dialog that inflates R.layout.message, puts the given text in its tv_msg view and centers the
 * window. Its size comes from the width and height arguments, and the short constructor and show
 * use the static WRAP_CONTENT defaults with the t1 theme.
 */
package com.alretec.reader.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alretec.reader.R;

/**
 * 自定义消息提示框
 */
public class MessageDialog extends Dialog {

    /**
     * Sizes are multiplied by density in the constructor; WRAP_CONTENT and MATCH_PARENT (negative)
     * are kept as they are.
     */
    private static int defaultWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private static int defaultHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private static MessageDialog instance = null;

    /**
     * Delegates with the static default size and the t1 style.
     */
    public MessageDialog(Context context, String message) {
        this(context, defaultWidth, defaultHeight, R.style.t1, message);
    }

    public MessageDialog(Context context, int width, int height,
            int themeResId, String message) {
        // The theme goes to Dialog, and the content view is set before the window attributes are
        // read and changed.
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.message, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        tv.setText(message);
        setContentView(view);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            float density = getDensity(context);
            // Example: a width of 200 at density 2.0 gives 400 px.
            lp.width = width > 0 ? (int) (width * density) : width;
            lp.height = height > 0 ? (int) (height * density) : height;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
        }
    }

    /**
     * Only builds the dialog; the caller must still call show() on it.
     */
    public static MessageDialog show(Context context, String message) {
        return new MessageDialog(context, message);
    }

    /**
     * Reads the display density from the given context's resources.
     */
    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
