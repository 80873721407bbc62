/*
 * Adds nothing to BookCommentAdapter; it only passes the context through to its constructor.
 */
package com.alretec.reader.adapter.booklist;

import android.content.Context;

import com.alretec.reader.bookcomment.adapter.BookCommentAdapter;

public class BookListCommentAdapter extends BookCommentAdapter {

    public BookListCommentAdapter(Context context) {
        super(context);
    }
}
