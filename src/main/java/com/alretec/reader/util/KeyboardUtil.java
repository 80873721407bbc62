/*
 * Hides the soft keyboard through one shared instance built when the class loads.
 */
package com.alretec.reader.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    private static final KeyboardUtil INSTANCE = new KeyboardUtil();

    public static KeyboardUtil getInstance() {
        return INSTANCE;
    }

    public void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips when the input method service is unavailable; the view's window token picks the
        // window whose keyboard is closed.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
