// Stands in for the e-book engine's bounded integer option (engine not rebuilt here).
package org.geometerplus.zlibrary.core.options;

/**
 * An integer kept within [MinValue, MaxValue]; values outside are clamped on both read and write.
 */
public final class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private final int myDefaultValue;

	public ZLIntegerRangeOption(String group, String optionName, int minValue, int maxValue, int defaultValue) {
		super(group, optionName);
		MinValue = minValue;
		MaxValue = maxValue;
		myDefaultValue = clamp(defaultValue);
	}

	private int clamp(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		try {
			return clamp(Integer.parseInt(getRaw(String.valueOf(myDefaultValue))));
		} catch (NumberFormatException e) {
			return myDefaultValue;
		}
	}

	public void setValue(int value) {
		setRaw(String.valueOf(clamp(value)));
	}
}
