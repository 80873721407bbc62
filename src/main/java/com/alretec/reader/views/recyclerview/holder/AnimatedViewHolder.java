/*
 * Base holder for items that run their own add and remove animations, reporting progress to a
 * ViewPropertyAnimatorListener. The end methods do nothing unless a subclass overrides them.
 */
package com.alretec.reader.views.recyclerview.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimatedViewHolder extends RecyclerView.ViewHolder {
    public AnimatedViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void animateAdd(ViewPropertyAnimatorListener listener);

    public abstract void animateRemove(ViewPropertyAnimatorListener listener);

    public void endAddAnimation() {
    }

    public void endRemoveAnimation() {
    }
}
