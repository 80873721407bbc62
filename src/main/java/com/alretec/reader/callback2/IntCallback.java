/*
 * Delivers a single int value through onValue.
 */
package com.alretec.reader.callback2;

public interface IntCallback
{
    void onValue(int val);
}
