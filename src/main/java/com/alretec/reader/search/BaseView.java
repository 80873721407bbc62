package com.alretec.reader.search;

/**
 * View side of a screen contract; the presenter registers itself here.
 */
public interface BaseView<T> {
    /**
     * The presenter must call this while being constructed; SearchActivity's presenter field is
     * set nowhere else.
     */
    void setPresenter(T presenter);
}
