/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.alretec.reader.activity.hotfix;

import android.app.Activity;

public class ReserveActivity4 extends Activity {
}
