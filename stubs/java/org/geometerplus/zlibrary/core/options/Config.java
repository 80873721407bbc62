// Stands in for the e-book engine's option store (engine not rebuilt here).
package org.geometerplus.zlibrary.core.options;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the reader options by group and name. Until a shadow with a context is made, values live
 * in memory only; ConfigShadow backs them with shared preferences so they outlast the process.
 */
public class Config {
	private static Config ourInstance;

	private final Map<String, String> myValues = new HashMap<String, String>();
	protected SharedPreferences myPrefs;

	public static Config Instance() {
		// The engine returns null before a store exists; this stub makes one.
		if (ourInstance == null) {
			ourInstance = new Config();
		}
		return ourInstance;
	}

	protected Config() {
		ourInstance = this;
	}

	/** The store is always connected, so the task runs at once. */
	public void runOnConnect(Runnable runnable) {
		runnable.run();
	}

	synchronized String getValue(String group, String name, String defaultValue) {
		final String key = group + ":" + name;
		if (myPrefs != null) {
			return myPrefs.getString(key, defaultValue);
		}
		final String value = myValues.get(key);
		return value != null ? value : defaultValue;
	}

	synchronized void setValue(String group, String name, String value) {
		final String key = group + ":" + name;
		if (myPrefs != null) {
			myPrefs.edit().putString(key, value).commit();
		} else {
			myValues.put(key, value);
		}
	}
}
