/*
 * Declares an empty Activity subclass that adds nothing to the platform Activity.
 */
package com.alretec.reader.activity.hotfix;

import android.app.Activity;

public class ReserveActivity3 extends Activity {
}
