/*
 * Adds nothing to ReaderController and is a separate type name for the same methods.
 */
package com.alretec.reader.callback2;

public interface ReaderControllerExt extends ReaderController
{
}
