/*
 * Checks a number against that pattern after trimming; the three public methods give the same
 * answer, and null fails.
 */
package com.zendevan.library.util;

import java.util.regex.Pattern;

/**
 * Mainland mobile numbers: 11 digits starting with 1.
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * Surrounding spaces are allowed, but 12 digits or a leading 0 fail.
     */
    public static boolean isValid(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isValid(phone);
    }

    public static boolean checkPhone(String phone) {
        return isValid(phone);
    }
}
