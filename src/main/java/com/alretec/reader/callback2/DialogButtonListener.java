/*
 * Handles clicks on a dialog's left and right buttons, each receiving the clicked View.
 */
package com.alretec.reader.callback2;

import android.view.View;

public interface DialogButtonListener
{
    void btnLeftListener(View v);

    void btnRightListener(View v);
}
