// Stands in for the native library loader (a ReLinker-style loadLibrary) that Fresco's SoLoader handler calls.
package com.nativelib.loader;

import android.content.Context;

import com.norrodor.reader.ElfReader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class NativeLibraryLoader {

    private static final Set<String> loaded = new HashSet<String>();

    /**
     * Loads lib&lt;name&gt;.so from the app's native library folder after its own dependencies from
     * that folder (read from its ELF file), the way System.loadLibrary would: a library that is not
     * there, or not an ELF library, fails with UnsatisfiedLinkError (as under Robolectric, which
     * has no native libraries).
     */
    public static synchronized void loadLibrary(Context context, String libraryName) {
        if (loaded.contains(libraryName)) {
            return;
        }
        String dir = context.getApplicationInfo().nativeLibraryDir;
        File file = new File(dir == null ? "" : dir, System.mapLibraryName(libraryName));
        if (dir == null || !file.isFile()) {
            throw new UnsatisfiedLinkError("Native library " + libraryName + " not found in " + dir);
        }
        ElfReader reader = null;
        try {
            reader = new ElfReader(file);
            for (String dependency : reader.parseNeededDependencies()) {
                if (dependency.startsWith("lib") && dependency.endsWith(".so") && new File(dir, dependency).isFile()) {
                    loadLibrary(context, dependency.substring(3, dependency.length() - 3));
                }
            }
        } catch (Exception e) {
            UnsatisfiedLinkError error = new UnsatisfiedLinkError("Cannot read " + file + ": " + e);
            error.initCause(e);
            throw error;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // closing a file that was only read
                }
            }
        }
        System.load(file.getAbsolutePath());
        loaded.add(libraryName);
    }
}
