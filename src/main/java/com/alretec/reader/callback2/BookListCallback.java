/*
 * Delivers a loaded list of books together with the int boxStyle value passed alongside them.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.entities.BaseBook;

import java.util.List;

public interface BookListCallback
{
    void onBooksLoaded(int boxStyle, List<BaseBook> books);
}
