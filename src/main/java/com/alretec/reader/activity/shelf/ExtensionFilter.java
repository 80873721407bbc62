package com.alretec.reader.activity.shelf;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the files whose extension is in the list (without or with the dot, any case) and, unless
 * told otherwise, the folders, so that a scan can go down into them. Hidden entries are left out.
 */
public class ExtensionFilter implements FileFilter {

    private final boolean acceptFolders;
    private final String[] extensions;

    public ExtensionFilter(String[] extensions) {
        this(true, extensions);
    }

    public ExtensionFilter(boolean acceptFolders, String[] extensions) {
        this.acceptFolders = acceptFolders;
        // A null list gives no extensions: only folders can pass, and only if accepted.
        this.extensions = new String[extensions == null ? 0 : extensions.length];
        for (int i = 0; i < this.extensions.length; i++) {
            // Locale.US keeps case folding the same on every device locale.
            String extension = extensions[i].toLowerCase(Locale.US);
            // "epub", "EPUB" and ".epub" all become ".epub".
            this.extensions[i] = extension.startsWith(".") ? extension : "." + extension;
        }
    }

    @Override
    public boolean accept(File file) {
        // Dot-prefixed names are left out even where the platform does not mark them hidden.
        if (file == null || file.isHidden() || file.getName().startsWith(".")) {
            return false;
        }
        if (file.isDirectory()) {
            return acceptFolders;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            // A name made only of the extension has no base name and is not a match.
            if (name.endsWith(extension) && name.length() > extension.length()) {
                return true;
            }
        }
        return false;
    }
}
