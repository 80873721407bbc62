// Stands in for the e-book engine's option store client (engine not rebuilt here).
package org.geometerplus.android.fbreader.config;

import android.content.Context;

import org.geometerplus.zlibrary.core.options.Config;

/**
 * The option store of the app process, kept in the app's shared preferences.
 */
public final class ConfigShadow extends Config {
	/**
	 * Options are kept in the app's shared preferences in this stub, while the engine's own
	 * ConfigShadow reaches its option store through a bound service.
	 */
	public ConfigShadow(Context context) {
		myPrefs = context.getSharedPreferences("reader_options", Context.MODE_PRIVATE);
	}
}
