package com.alretec.reader.search;

/**
 * Presenter side of a screen contract; start() loads what the screen shows first.
 */
public interface BasePresenter {
    /**
     * SearchActivity calls this right after constructing its presenter, before any other request.
     */
    void start();
}
