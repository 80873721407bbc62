package com.alretec.reader.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the chapter text as the server sends it (an HTML fragment, or a whole page) and keeps the
 * part that is read: the body's content without scripts, styles or comments. The result is still
 * HTML, for HtmlTextConverter.
 */
public class ChapterContentParser {
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern NOT_TEXT = Pattern.compile(
            "<script[^>]*>.*?</script>|<style[^>]*>.*?</style>|<!--.*?-->", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static String parse(String content) {
        if (content == null) {
            return null;
        }
        String text = content;
        Matcher body = BODY.matcher(text);
        // Without a body tag the whole content is kept. The match runs to the last "</body>".
        if (body.find()) {
            text = body.group(1);
        }
        // Lazy patterns: two scripts do not swallow the text between them. Null in gives null out.
        return NOT_TEXT.matcher(text).replaceAll("").trim();
    }
}
