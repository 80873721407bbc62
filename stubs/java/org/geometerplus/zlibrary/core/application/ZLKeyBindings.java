// Stands in for the e-book engine's key bindings (engine not rebuilt here).
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;
import java.util.Map;

/**
 * Key code to action id, shared by all instances; the reader looks a key up before its default
 * use (the volume keys turn pages unless bound to another action, "none" doing nothing).
 */
public final class ZLKeyBindings {
	/**
	 * Kept in memory for the process only; the engine stores bindings as options.
	 */
	private static final Map<String, String> ourBindings = new HashMap<String, String>();

	public void bindKey(int key, boolean longPress, String actionId) {
		synchronized (ourBindings) {
			ourBindings.put(key + (longPress ? ":long" : ""), actionId);
		}
	}

	public String getBinding(int key, boolean longPress) {
		synchronized (ourBindings) {
			return ourBindings.get(key + (longPress ? ":long" : ""));
		}
	}
}
