// Stands in for the e-book engine's file abstraction (engine not rebuilt here).
package org.geometerplus.zlibrary.core.filesystem;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file named by path: an absolute path is a file on disk, any other path an asset of the app
 * (the wallpapers are assets, e.g. "wallpapers/eye.png").
 */
public final class ZLFile {
	private final String myPath;

	public ZLFile(String path) {
		myPath = path;
	}

	public String getPath() {
		return myPath;
	}

	public InputStream getInputStream() throws IOException {
		if (myPath.startsWith("/")) {
			return new FileInputStream(myPath);
		}
		final ZLibrary library = ZLibrary.Instance();
		if (!(library instanceof ZLAndroidLibrary)) {
			throw new IOException("no application to open the asset " + myPath);
		}
		return ((ZLAndroidLibrary) library).getApplication().getAssets().open(myPath);
	}
}
