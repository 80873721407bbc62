/*
 * Checks that scanning a chapter directory keeps only its page files and orders them by their
 * numbers, so each index opens the page written for it. Twelve pages are written out of order next
 * to a hidden file, a text file and a subdirectory whose name looks like a page. Every page is
 * then read back by index and compared with its text.
 */
package com.alretec.reader.comic.source;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A downloaded chapter's pages: only its page files, in the order of their numbers. */
public class DirectoryPageSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8, so the read-back comparison below decodes the same string.
     */
    private void write(File dir, String name, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pagesComeInNaturalOrderAndOtherFilesAreLeftOut() throws IOException {
        File dir = folder.newFolder("12");
        // written out of order; "12_10" must come after "12_9", not after "12_1"
        for (int i : new int[]{10, 2, 0, 11, 9, 1, 3, 4, 5, 6, 7, 8}) {
            write(dir, "12_" + i, "page " + i);
        }
        write(dir, ".nomedia", "");
        write(dir, "info.txt", "not a page");
        // The subdirectory has a page-like name but must not be counted, so the count stays at
        // twelve.
        new File(dir, "12_99").mkdir();

        DirectoryPageSource source = new DirectoryPageSource();
        source.scanDirectory(dir);
        assertEquals(12, source.getPageCount());
        for (int i = 0; i < 12; i++) {
            try (InputStream in = source.openPage(i)) {
                assertEquals("page " + i, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        source.close();
    }
}
