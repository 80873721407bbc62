package com.zendevan.library.util;

import java.util.regex.Pattern;

/**
 * Image and message codes: 4 to 6 letters or digits.
 */
public class VerifyCodeValidator {

    /**
     * ASCII letters and digits only, 4 to 6 of them after trimming. Null is invalid.
     */
    private static final Pattern CODE = Pattern.compile("^[A-Za-z0-9]{4,6}$");

    public static boolean isValid(String code) {
        return code != null && CODE.matcher(code.trim()).matches();
    }
}
