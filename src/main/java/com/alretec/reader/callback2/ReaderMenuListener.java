/*
 * Receives taps on the reader menu's chapter, font, settings, brightness and night mode entries.
 */
package com.alretec.reader.callback2;

public interface ReaderMenuListener
{
    void onChapterClick();

    void onFontClick();

    void onSettingsClick();

    void onBrightnessClick();

    void onNightModeClick();
}
