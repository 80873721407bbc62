/*
 * Reports a single true or false outcome through onResult.
 */
package com.alretec.reader.callback2;

public interface BooleanCallback
{
    void onResult(boolean ret);
}
