/*
 * Contract for showing and hiding a dialog, implemented by BaseDialog.
 */
package com.alretec.reader.comic.view.dialog;

public interface DialogController {
    void show();

    void hide();
}
