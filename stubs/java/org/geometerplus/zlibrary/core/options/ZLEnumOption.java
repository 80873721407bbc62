// Stands in for the e-book engine's enum option (engine not rebuilt here).
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> extends ZLOption {
	private final T myDefaultValue;

	public ZLEnumOption(String group, String optionName, T defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue;
	}

	public T getValue() {
		try {
			return Enum.valueOf(myDefaultValue.getDeclaringClass(), getRaw(myDefaultValue.name()));
		} catch (IllegalArgumentException e) {
			return myDefaultValue;
		}
	}

	public void setValue(T value) {
		setRaw(value != null ? value.name() : myDefaultValue.name());
	}
}
