package com.alretec.reader.callback2;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing until overridden.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener
{
    /**
     * Subclass this and override only the callbacks needed; the others stay empty.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
