/*
 * Adds no members of its own and is a separate type name for BatchChapterListener, which
 * ReaderController.getChapterInfos takes.
 */
package com.alretec.reader.callback2;

public interface BatchChapterCallback extends BatchChapterListener
{
}
