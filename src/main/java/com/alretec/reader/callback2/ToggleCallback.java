/*
 * Reports a switch turning on or off, with one method for each state.
 */
package com.alretec.reader.callback2;

public interface ToggleCallback
{
    void onOn();

    void onOff();
}
