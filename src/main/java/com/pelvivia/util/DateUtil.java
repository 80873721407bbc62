/*
 * Formats epoch milliseconds or a Date with a SimpleDateFormat pattern, building a new formatter
 * on each call in the default locale and time zone.
 */
package com.pelvivia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatTime(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
