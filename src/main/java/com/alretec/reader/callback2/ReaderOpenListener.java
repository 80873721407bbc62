/*
 * Receives events while a chapter opens: a before-open signal, first and last flags as strings,
 * the opened BookReader2FB or an error, VIP and payment prompts, and chapter update codes.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.entities.BookReader2FB;

public interface ReaderOpenListener
{
    void onOpenBefore();

    void onIsFrist(String isFrist);

    void onIsLast(String isLast);

    void onOpenSuccess(BookReader2FB bookReader2FB);

    void onOpenError(int remind, String msg);

    void onIsVip(String bookID);

    void onPayment(String bookID, String chapterIds, int position);

    void onChapterUpdate(int code);
}
