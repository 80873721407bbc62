package com.alretec.reader.views.banner.listener;

/**
 * Told which banner page was tapped (0-based index into the pages given to setPages).
 */
public interface BannerPageChangeListener {
    /**
     * Called on taps only; swipes and turning are not reported.
     */
    void onItemClick(int position);
}
