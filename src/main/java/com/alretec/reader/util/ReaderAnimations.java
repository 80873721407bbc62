/*
 * Builds two mirrored 300 ms AnimationSets for a view. One slides the view in from 86% of its own
 * width to its resting place while fading from half to full opacity. The other moves it back out
 * the same distance while fading to half. Each call returns a new set, so callers can run them on
 * different views independently.
 */
package com.alretec.reader.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ReaderAnimations {


    private static final String TAG = ReaderAnimations.class.getSimpleName();
    /**
     * 从右侧滑入并渐显的动画
     */
    public static AnimationSet createSlideInAnimation() {
        TranslateAnimation tSlideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.86f, // fromXDelta
                Animation.RELATIVE_TO_SELF, 0f, // toXDelta
                Animation.RELATIVE_TO_SELF, 0, // fromYDelta
                Animation.RELATIVE_TO_SELF, 0); // toYDelta
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
        AnimationSet ani = new AnimationSet(false);
        // A duration set on the AnimationSet is pushed down to every child added to it, so the
        // slide and the fade both last 300 ms.
        ani.setDuration(300);
        ani.setFillAfter(true);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.addAnimation(tSlideIn);
        ani.addAnimation(alpha);
        return ani;
    }

    /**
     * 向右侧滑出并渐隐的动画
     */
    public static AnimationSet createSlideOutAnimation() {
        TranslateAnimation tSlideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, // fromXDelta
                Animation.RELATIVE_TO_SELF, 0.86f, // toXDelta
                Animation.RELATIVE_TO_SELF, 0, // fromYDelta
                Animation.RELATIVE_TO_SELF, 0); // toYDelta
        AlphaAnimation alphaOffAnim = new AlphaAnimation(1f, 0.5f);
        AnimationSet animSet = new AnimationSet(false);
        animSet.setDuration(300);
        // Keeps the last frame after the set ends. For the slide-out this leaves the view shifted
        // right and half transparent until its animation is cleared.
        animSet.setFillAfter(true);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addAnimation(tSlideOut);
        animSet.addAnimation(alphaOffAnim);
        return animSet;
    }
}
