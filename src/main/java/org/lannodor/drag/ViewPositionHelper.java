package org.lannodor.drag;

import android.view.View;

/**
 * Visual position of a view in its parent, translation included.
 */
public class ViewPositionHelper {

    public static float getX(View view) {
        // getX is left plus translationX, so it follows a view that is being animated.
        return view.getX();
    }

    public static float getY(View view) {
        return view.getY();
    }
}
