/*
 * Trims, then requires a local part, an @ and a domain of two or more dot-separated labels; null
 * fails.
 */
package com.zendevan.library.util;

import java.util.regex.Pattern;

public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
