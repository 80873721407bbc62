/*
 * Natural-order comparator for objects keyed by a string. Subclasses supply getKey, and compare
 * walks both keys in step. It compares runs of digits by numeric value and other characters by
 * char code. Digits are never parsed into numbers, so runs of any length compare without overflow.
 */
package com.alretec.reader.comic.util;

import java.util.Comparator;

/**
 * 按文件名的自然顺序比较：数字段按数值比较，所以 "12_9" 排在 "12_10" 前面
 */
public abstract class FileNameComparator implements Comparator<Object> {

    public abstract String getKey(Object obj);

    @Override
    public int compare(Object lhs, Object rhs) {
        String a = getKey(lhs);
        String b = getKey(rhs);
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = i;
                while (endA < a.length() && Character.isDigit(a.charAt(endA))) {
                    endA++;
                }
                int endB = j;
                while (endB < b.length() && Character.isDigit(b.charAt(endB))) {
                    endB++;
                }
                // Leading zeros do not count: the longer run of significant digits is the larger.
                String numA = stripZeros(a.substring(i, endA));
                String numB = stripZeros(b.substring(j, endB));
                // A shorter significant run is the smaller number, and equal lengths compare digit
                // by digit. For example, "9" against "10" gives 1 - 2 = -1.
                int diff = numA.length() != numB.length() ? numA.length() - numB.length() : numA.compareTo(numB);
                if (diff != 0) {
                    return diff;
                }
                i = endA;
                j = endB;
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        // Once one key is used up, the key with more characters left sorts later. For example,
        // "a1" against "a1b" gives 0 - 1 = -1, and "01" against "1" gives 0.
        return (a.length() - i) - (b.length() - j);
    }

    private static String stripZeros(String digits) {
        int k = 0;
        // Keeps at least one digit, so "000" becomes "0" and never an empty string.
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
