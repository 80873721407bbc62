// Stands in for the e-book engine's option base (engine not rebuilt here).
package org.geometerplus.zlibrary.core.options;

/**
 * One named value in the option store, read anew on every call so that separate instances of the
 * same option agree.
 */
abstract class ZLOption {
	private final String myGroup;
	private final String myName;

	ZLOption(String group, String name) {
		myGroup = group;
		myName = name;
	}

	String getRaw(String defaultValue) {
		return Config.Instance().getValue(myGroup, myName, defaultValue);
	}

	void setRaw(String value) {
		Config.Instance().setValue(myGroup, myName, value);
	}
}
