package com.zendevan.library.util;

import android.text.TextUtils;

/**
 * Field checks of the request builders.
 */
public class Validator {

    /** @return true when the value is empty; then the message is shown. */
    public static boolean checkEmpty(String value, String message) {
        // A value of only blanks also counts as empty, so "  " shows the message.
        if (TextUtils.isEmpty(value) || value.trim().length() == 0) {
            Toaster.show(message);
            return true;
        }
        return false;
    }

    /** @return true when the captcha is 4 to 6 letters or digits; else the message is shown. */
    public static boolean checkCaptcha(String captcha, String message) {
        // Returns true on success, the opposite sense to checkEmpty.
        if (VerifyCodeValidator.isValid(captcha)) {
            return true;
        }
        Toaster.show(message);
        return false;
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /** @return true when the value is not empty and holds no blank or control character. */
    public static boolean isValid(String value) {
        // This method shows its own toast, so callers need not report the failure again.
        if (TextUtils.isEmpty(value)) {
            Toaster.show("内容不能为空!");
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Stops at the first space, tab, newline or control character, so "ab c" fails.
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                Toaster.show("不能包含空格或控制字符!");
                return false;
            }
        }
        return true;
    }
}
