/*
 * Receives a MotionEvent and returns a boolean verdict on it.
 */
package com.alretec.reader.callback2;

import android.view.MotionEvent;

public interface TouchInterceptor
{
    boolean onTouch(MotionEvent motionEvent);
}
