package com.alretec.reader.views.popup;

/**
 * A popup that can be shown and hidden.
 */
public interface PopupView {
    void show();

    void hide();
}
