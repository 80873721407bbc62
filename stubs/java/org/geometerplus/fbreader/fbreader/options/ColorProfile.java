// Stands in for the e-book engine's colour profile (engine not rebuilt here).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * One reading theme: its wallpaper (an asset path) and the colours the page is drawn in.
 */
public final class ColorProfile {
	public final String Name;
	public final ZLStringOption WallpaperOption;
	/**
	 * Fixed per name here, unlike the engine's stored, changeable colour options.
	 */
	public final int BackgroundColor;
	public final int TextColor;

	ColorProfile(String name) {
		Name = name;
		final String wallpaper;
		if ("defaultDark".equals(name)) {
			wallpaper = "wallpapers/back.png";
			BackgroundColor = 0xFF1E1E1E;
			TextColor = 0xFF8C8C8C;
		} else if ("defaultEye".equals(name)) {
			wallpaper = "wallpapers/eye.png";
			BackgroundColor = 0xFFCCE8CF;
			TextColor = 0xFF26382A;
		} else if ("defaultByFresh".equals(name)) {
			wallpaper = "wallpapers/fresh.png";
			BackgroundColor = 0xFFE3EEF5;
			TextColor = 0xFF2E3A40;
		} else if ("defaultYellow".equals(name)) {
			wallpaper = "wallpapers/yellow.png";
			BackgroundColor = 0xFFF3E6C3;
			TextColor = 0xFF4A3B22;
		} else {
			wallpaper = "wallpapers/default.jpg";
			BackgroundColor = 0xFFF7F3EA;
			TextColor = 0xFF333333;
		}
		WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper", wallpaper);
	}
}
