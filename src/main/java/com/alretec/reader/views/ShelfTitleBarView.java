/*
 * Inflates the shelf title bar layout into this vertical LinearLayout, looks up its views once and
 * hands them out through getters. It sets no text, listeners or visibility itself, so callers
 * configure every control through the views returned.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.R;

/**
 * Title bar of the shelf pages: status-bar placeholder, the header button with its red dot on the
 * left, the title, and the search, more and "done" controls on the right.
 */
public class ShelfTitleBarView extends LinearLayout {

    /**
     * Each field is set once in the constructor and never reassigned.
     */
    private View statusBarView;
    private View shelfTitleBarLayout;
    private View titleLeftLayout;
    private ImageButton shelfHeaderIBtn;
    private View remindSideBar;
    private TextView titleCenter;
    private ImageButton shelfSearchIBtn;
    private ImageButton shelfMoreIBtn;
    private TextView shelfCompletionTv;

    public ShelfTitleBarView(Context context) {
        this(context, null);
    }

    public ShelfTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view places the inflated views under it, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_shelf_title_bar, this, true);
        statusBarView = findViewById(R.id.shelf_title_status);
        shelfTitleBarLayout = findViewById(R.id.shelf_title_bar_layout);
        titleLeftLayout = findViewById(R.id.shelf_title_left_layout);
        // The casts need these ids to be an ImageButton or a TextView in the layout, or
        // construction fails with a ClassCastException; an id missing from the layout leaves its
        // field, and so its getter, null.
        shelfHeaderIBtn = (ImageButton) findViewById(R.id.shelf_title_header_ibtn);
        remindSideBar = findViewById(R.id.shelf_title_remind_dot);
        titleCenter = (TextView) findViewById(R.id.shelf_title_center);
        shelfSearchIBtn = (ImageButton) findViewById(R.id.shelf_title_search_ibtn);
        shelfMoreIBtn = (ImageButton) findViewById(R.id.shelf_title_more_ibtn);
        shelfCompletionTv = (TextView) findViewById(R.id.shelf_title_completion_tv);
    }

    /**
     * Each getter returns the view found at construction, so changes made through it show directly
     * on this bar.
     */
    public View getStatusBarView() {
        return statusBarView;
    }

    public View getShelfTitleBarLayout() {
        return shelfTitleBarLayout;
    }

    public View getTitleLeftLayout() {
        return titleLeftLayout;
    }

    public ImageButton getShelfHeaderIBtn() {
        return shelfHeaderIBtn;
    }

    public View getRemindSideBar() {
        return remindSideBar;
    }

    public TextView getTitleCenter() {
        return titleCenter;
    }

    public ImageButton getShelfSearchIBtn() {
        return shelfSearchIBtn;
    }

    public ImageButton getShelfMoreIBtn() {
        return shelfMoreIBtn;
    }

    public TextView getShelfCompletionTv() {
        return shelfCompletionTv;
    }
}
