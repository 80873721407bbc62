// Stands in for the e-book engine's string option (engine not rebuilt here).
package org.geometerplus.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
	private final String myDefaultValue;

	public ZLStringOption(String group, String optionName, String defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue != null ? defaultValue : "";
	}

	public String getValue() {
		return getRaw(myDefaultValue);
	}

	public void setValue(String value) {
		setRaw(value != null ? value : "");
	}
}
