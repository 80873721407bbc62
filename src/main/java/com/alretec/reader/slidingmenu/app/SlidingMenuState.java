package com.alretec.reader.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alretec.reader.slidingmenu.SlidingMenu;

/**
 * Activity base with a left sliding menu: setContentView fills the sliding content and
 * setBehindContentView the menu behind it.
 */
public class SlidingMenuState extends FragmentActivity {

    /** Whether a drag may open or close the menu; one flag for the whole app. */
    public static boolean canScroll = true;

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any subclass calls setContentView, so subclasses call it after
        // super.onCreate.
        slidingMenu = new SlidingMenu(this);
        // Calls super because this class's own setContentView would put the menu inside itself.
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent supplies the layout params; setContent does the attaching.
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showContent() {
        slidingMenu.showContent();
    }
}
