/*
 * Converts HTML to plain text with Android's Html.fromHtml, then removes one newline from the last
 * blank-line pair to shrink trailing paragraph spacing.
 */
package com.alretec.reader.html;

import android.text.Html;

/**
 * html转化为文本格式
 */
public class HtmlTextConverter implements TextConverter {

    @Override
    public String convert(String html) {
        String plainText = Html.fromHtml(html).toString();
        if (plainText != null) {
            int index = plainText.lastIndexOf("\n\n");
            if (index != -1) {
                // Drops the first newline of the last "\n\n" pair; for "a\n\nb\n\n" the index is
                // 4, so the result is "a\n\nb\n".
                plainText = plainText.substring(0, index) + plainText.substring(index + 1);
            }
        }
        return plainText;
    }
}
