/*
 * Receives page events from the reader: selection and scroll with x, y and total size, view
 * clicks, back, refresh, dismiss and visibility changes with a type.
 */
package com.alretec.reader.callback2;

import android.view.View;

public interface ReaderPageListener
{
    void onDismiss();

    void onPageSelected(int x, int y, int totalSize);

    void onScroll(int x, int y, int totalSize);

    void onViewClick(int x, int y, View view);

    void onBack();

    void onRefresh();

    void onVisibilityChange(boolean isHide, int type);
}
