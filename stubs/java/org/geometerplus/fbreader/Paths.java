// Stands in for the e-book engine's paths (engine not rebuilt here).
package org.geometerplus.fbreader;

import android.os.Environment;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public final class Paths {
	public static final ZLStringOption TempDirectoryOption = new ZLStringOption("Files", "TemporaryDirectory", "");

	public static String mainBookDirectory() {
		return Environment.getExternalStorageDirectory().getPath() + "/Books";
	}
}
