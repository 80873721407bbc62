/*
 * Single action with no arguments or result, run through execute.
 */
package com.alretec.reader.callback2;

public interface SimpleCallback
{

    void execute();
}
