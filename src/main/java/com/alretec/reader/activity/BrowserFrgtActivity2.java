package com.alretec.reader.activity;

/**
 * The second in-app browser: the same browser as a separate screen, so that a page can open over
 * another browser page instead of replacing it.
 */
public class BrowserFrgtActivity2 extends BrowserFrgtActivity {
}
