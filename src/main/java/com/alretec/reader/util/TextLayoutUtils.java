/*
 * Lays out text for canvas drawing with an Android Paint. The split methods greedily cut a string
 * into lines with Paint.breakText, and the measure methods turn a string or a list of lines into a
 * pixel width or height. The ellipsize methods shorten text to fit a width and add a trailing
 * "...". No state is kept; every method works from the Paint's current settings.
 */
package com.alretec.reader.util;

import android.graphics.Paint;

import java.util.Vector;

public class TextLayoutUtils {

    /**
     * Wraps the title in 《 and 》 before splitting, so the brackets count toward line width. For
     * example, "abc" becomes "《abc》", and if two characters fit the width the lines are "《a", "bc"
     * and "》". A null paint or a null or empty title returns null.
     */
    public static Vector<String> splitTitleLines(Paint paint, String string, float availableWidth) {
        if (paint == null || string == null || string.equals("")) {
            return null;
        }
        string = "《" + string + "》";
        Vector<String> stringArray = new Vector<String>();
        while (string.length() > 0) {
            int nSubLen = paint.breakText(string, true, availableWidth, null);
            // breakText returns 0 when not even the first character fits. Forcing one character
            // per line keeps the loop moving, at the cost of lines wider than availableWidth.
            if (nSubLen <= 0) {
                nSubLen = 1;
            }
            if (nSubLen > string.length()) {
                stringArray.add(string.substring(0, string.length()));
                break;
            }
            stringArray.add(string.substring(0, nSubLen));
            string = string.substring(nSubLen);

        }
        return stringArray;
    }

    /**
     * Uses the same greedy split as splitTitleLines, with the 作者： prefix added first so it counts
     * toward the first line's width.
     */
    public static Vector<String> splitAuthorLines(Paint paint, String string, float availableWidth) {
        if (paint == null || string == null || string.equals("")) {
            return null;
        }
        string = "作者：" + string;
        Vector<String> stringArray = new Vector<String>();
        while (string.length() > 0) {
            int nSubLen = paint.breakText(string, true, availableWidth, null);
            if (nSubLen <= 0) {
                nSubLen = 1;
            }
            if (nSubLen > string.length()) {
                stringArray.add(string.substring(0, string.length()));
                break;
            }
            stringArray.add(string.substring(0, nSubLen));
            string = string.substring(nSubLen);
        }
        return stringArray;
    }

    public static Vector<String> splitTextLines(Paint paint, String string, float availableWidth) {
        if (paint == null || string == null || string.equals("")) {
            return null;
        }
        Vector<String> stringArray = new Vector<String>();
        while (string.length() > 0) {
            int nSubLen = paint.breakText(string, true, availableWidth, null);
            if (nSubLen <= 0) {
                nSubLen = 1;
            }
            if (nSubLen > string.length()) {
                stringArray.add(string.substring(0, string.length()));
                break;
            }
            stringArray.add(string.substring(0, nSubLen));
            string = string.substring(nSubLen);
        }
        return stringArray;
    }

    /**
     * Returns at most one line. Text narrower than availableWidth is kept whole. Otherwise the
     * fitting prefix loses four characters and gains "..."; for example, 10 fitting characters of
     * a 20-character string give the first 6 plus "...". If breakText fits nothing, the vector is
     * empty.
     */
    public static Vector<String> ellipsizeSingleLine(Paint paint, String string, float availableWidth) {
        if (paint == null || string == null || string.equals("")) {
            return null;
        }
        Vector<String> stringArray = new Vector<String>();
        int nSubLen = paint.breakText(string, true, availableWidth, null);
        if (nSubLen > 0) {
            if (measureTextWidth(paint, string) < availableWidth) {
                stringArray.add(string);
            } else {
                // A fitting prefix of four characters or fewer is too short to cut, so the whole
                // string is returned even though it is wider than availableWidth.
                if (string.substring(0, nSubLen).length() > 4) {
                    nSubLen -= 4;
                } else {
                    stringArray.add(string);
                    return stringArray;
                }
                stringArray.add(string.substring(0, nSubLen) + "...");
            }
        }
        return stringArray;
    }

    /**
     * Counts the scaled text size once for the last line and 1.5 times for each earlier line,
     * casting to int at each step. For example, with a scaled size of 20 and three lines the
     * result is 30 + 30 + 20 = 80.
     */
    public static int measureTextHeight(Paint paint, String string,
                                        float availableWidth) {
        if (paint == null || string == null || string.equals("")) {
            return 0;
        }
        int stringNameY = 0;
        Vector<String> stringArray = new Vector<String>();
        while (string.length() > 0) {
            int nSubLen = paint.breakText(string, true, availableWidth, null);
            if (nSubLen <= 0) {
                nSubLen = 1;
            }
            // Uses >= so a remainder that exactly fits becomes the last line and gets no extra
            // half-line spacing.
            if (nSubLen >= string.length()) {
                stringArray.add(string.substring(0, string.length()));
                stringNameY += (int) (DensityUtil.scaleSize(paint.getTextSize()));
                break;
            }
            stringArray.add(string.substring(0, nSubLen));
            string = string.substring(nSubLen);
            // 非末行额外加上半行间距
            stringNameY += (int) (DensityUtil.scaleSize(paint.getTextSize()) + (DensityUtil
                    .scaleSize(paint.getTextSize()) / 2));
        }
        Logger.verbose("ahq", "stringNameY:" + stringNameY);
        return stringNameY;
    }

    /**
     * Applies the same height rule as measureTextHeight to lines that are already split, using the
     * unscaled text size. For size 20 and three lines the result is 20 + 30 + 30 = 80.
     */
    public static int measureLinesHeight(Paint paint, Vector<String> lines) {
        if (paint == null || lines == null || lines == null || lines.size() <= 0) {
            return 0;
        }
        int stringNameY = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (i == 0) {
                stringNameY = (int) (stringNameY + paint.getTextSize());
            } else {
                stringNameY = (int) (stringNameY + (paint.getTextSize() + (paint.getTextSize() / 2)));
            }
        }
        return stringNameY;
    }

    public static int measureTextWidth(Paint paint, String string) {
        if (paint == null || string == null || string.equals("")) {
            return 0;
        }
        return (int) paint.measureText(string);
    }

    /**
     * When the text is wider than half of availableWidth, keeps half of the characters that fit
     * the full width, minus two, then appends "..."; for example, 20 fitting characters give the
     * first 8. Math.max stops the cut index from going negative when very few characters fit.
     */
    public static String ellipsizeHalfWidth(Paint paint, String string, float availableWidth) {
        String halfName = "";
        if (StringUtils.isEmpty(string)) {
            return halfName;
        }
        int name4TotalSize = measureTextWidth(paint, string);
        if (name4TotalSize > availableWidth / 2) {
            int nameLastIndex = paint.breakText(string, true, availableWidth, null);
            halfName = string.substring(0, Math.max(0, nameLastIndex / 2 - 2)) + "...";
        } else {
            halfName = string;
        }
        return halfName;
    }

    /**
     * Treats line rows of width pixels as one budget of line * width; line values of 0 or less
     * count as one row.
     */
    public static String ellipsizeToWidth(String text, Paint paint, int line, int width) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (line <= 0) line = 1;
        StringBuffer buf = new StringBuffer();
        int text_length = text.length();
        int maxWidth = line * width;

        if (measureTextWidth(paint, text) > maxWidth) {
            // 为末尾的省略号留出宽度，逐字累加直到超出
            int availableWidth = maxWidth - measureTextWidth(paint, "...");
            int text_cycle = 0;
            int longtext_width = 0;
            while (true) {
                if (text_cycle >= text_length) {
                    text_cycle = 0;
                    break;
                }
                String item = String.valueOf(text.charAt(text_cycle));
                longtext_width += measureTextWidth(paint, item);
                if (longtext_width > availableWidth) {
                    break;
                }
                text_cycle++;
            }
            buf.append(text.subSequence(0, text_cycle));
            buf.append("...");
        } else {
            buf.append(text.substring(0, text_length));
        }
        return buf.toString();
    }


    /**
     * Returns the part of source from start up to end, clamped to its length, with every character
     * listed in removeChars dropped, so it also trims text outside that range. For example,
     * "a-b-c" with {'-'} gives "abc" for 0..5 and "b" for 2..4. removeChars must not be null
     * because its length is read.
     */
    public static String removeChars(String source, char[] removeChars, int start, int end) {

        if (source == null || source.isEmpty()) {
            return "";
        }
        if (start < 0) {
            start = 0;
        }
        int sourceLength = source.length();
        int removeCharsLength = removeChars.length;
        if (removeCharsLength == 0 || start > sourceLength || end <= 0) {
            return source;
        }

        StringBuffer keepBuffer = new StringBuffer();
        char[] sourceChars = source.toCharArray();

        for (; start < end && start < sourceLength; start++) {
            boolean keep = true;
            for (int i = 0; i < removeCharsLength; i++) {
                if (sourceChars[start] == removeChars[i]) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                keepBuffer.append(sourceChars[start]);
            }
        }
        return keepBuffer.toString();
    }

}
