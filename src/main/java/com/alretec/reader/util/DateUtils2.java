/*
 * Formats millisecond times through CommonMethod.formatTime and compares times given in seconds by
 * local calendar day.
 */
package com.alretec.reader.util;

import java.util.Calendar;

public class DateUtils2 {

    public static String format(String pattern, long millis) {
        return CommonMethod.formatTime(millis, pattern);
    }

    public static String formatDate(String pattern, long millis) { return format(pattern, millis); }

    /** Whether two times in seconds fall on the same local calendar day. */
    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar c1 = Calendar.getInstance();
        // Seconds become milliseconds here, and both year and day of year must match, so 31
        // December and 1 January count as different days.
        c1.setTimeInMillis(seconds1 * 1000);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(seconds2 * 1000);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
