// Stands in for the e-book engine's platform library (engine not rebuilt here).
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	public abstract int getDisplayDPI();
}
