package com.alretec.reader.views.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of a ConvenientBanner: builds the page view once, then shows one data item in it.
 */
public interface BannerHolder<T> {
    /**
     * Called once per page, before any updateUI.
     */
    View createView(Context context);

    /**
     * position is the index of data in the banner's pages.
     */
    void updateUI(Context context, int position, T data);
}
