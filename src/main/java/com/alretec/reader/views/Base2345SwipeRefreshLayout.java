/*
 * Sets the spinner colour to one app colour resource in the two-argument constructor, which the
 * one-argument constructor also goes through, so views made in code and from XML both get it.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.alretec.reader.R;

/**
 * Pull-down refresh layout with the app's spinner colour.
 */
public class Base2345SwipeRefreshLayout extends SwipeRefreshLayout {

    public Base2345SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public Base2345SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.refresh_progress_color);
    }
}
