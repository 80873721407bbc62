// Stands in for the e-book engine's page widget interface (engine not rebuilt here).
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
	/** Drops what was laid out for the current settings, so the next draw lays out anew. */
	void reset();

	void repaint();
}
