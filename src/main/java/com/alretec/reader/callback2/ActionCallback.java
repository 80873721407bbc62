/*
 * Single action with no arguments and no result, run through execute.
 */
package com.alretec.reader.callback2;

public interface ActionCallback
{
    void execute();
}
