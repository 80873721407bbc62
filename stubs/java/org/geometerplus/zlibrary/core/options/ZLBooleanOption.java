// Stands in for the e-book engine's boolean option (engine not rebuilt here).
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption {
	private final boolean myDefaultValue;

	public ZLBooleanOption(String group, String optionName, boolean defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue;
	}

	public boolean getValue() {
		return Boolean.parseBoolean(getRaw(String.valueOf(myDefaultValue)));
	}

	public void setValue(boolean value) {
		setRaw(String.valueOf(value));
	}
}
