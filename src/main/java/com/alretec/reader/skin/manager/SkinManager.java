/*
 * Supplies the resources for one fixed shelf skin through a lazily created shared instance. The
 * two Drawable getters load from the application context. Every other getter returns a drawable or
 * colour resource id, which callers resolve themselves.
 */
package com.alretec.reader.skin.manager;

import android.graphics.drawable.Drawable;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;

/**
 * The drawables and colours of the shelf skin (one fixed skin).
 */
public class SkinManager {

    private static SkinManager instance;

    /**
     * Created on the first call; the method is synchronized, so concurrent first calls share one
     * instance.
     */
    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /** Background behind a book cover on the shelf. */
    public Drawable getBookBackground() {
        // Loaded through the application context rather than an activity, so any caller can use it
        // without passing a Context.
        return MainApplication.getContext().getResources().getDrawable(R.drawable.skin_book_bg);
    }

    public Drawable getBackgroundDrawable() {
        // Returns the same resource as getBookBackground.
        return getBookBackground();
    }

    /**
     * From here on, each getter returns a resource id rather than a loaded Drawable, so callers
     * must load it themselves.
     */
    public int getShelfItemBackground() {
        return R.drawable.skin_shelf_item_bg;
    }

    public int getShelfBackgroundRes() {
        return R.drawable.skin_shelf_bg;
    }

    public int getShelfItemBaseRes() {
        return R.drawable.skin_shelf_board_base;
    }

    public int getShelfItemOverlayRes() {
        return R.drawable.skin_shelf_board_overlay;
    }

    public int getShelfAddDrawableId() {
        return R.drawable.skin_shelf_add;
    }

    public int getMaskBackgroundRes() {
        return R.drawable.skin_mask_bg;
    }

    public int getTitleBarBackgroundRes() {
        return R.drawable.bg_main_normal;
    }

    public int getHeaderButtonBackgroundRes() {
        return R.drawable.shelf_header_img;
    }

    public int getSearchButtonBackgroundRes() {
        return R.drawable.shelf_search_icon;
    }

    public int getMoreButtonBackgroundRes() {
        return R.drawable.shelf_more_icon;
    }

    public int getShelfTabDrawableRes() {
        return R.drawable.tab_shelf_icon;
    }

    public int getStoreTabDrawableRes() {
        return R.drawable.tab_store_icon;
    }

    public int getCategoryTabDrawableRes() {
        return R.drawable.tab_category_icon;
    }

    public int getDiscoveryTabDrawableRes() {
        return R.drawable.tab_discovery_icon;
    }

    public int getTabNormalTextColorRes() {
        return R.color.skin_tab_text_normal;
    }

    public int getTabSelectedTextColorRes() {
        return R.color.skin_tab_text_selected;
    }

    /**
     * This getter and getTitleTextColor return colour resource ids, not colour values, so callers
     * must resolve them before use.
     */
    public int getCompletionTextColor() {
        return R.color.skin_completion_text;
    }

    public int getTitleTextColor() {
        return R.color.skin_title_text;
    }
}
