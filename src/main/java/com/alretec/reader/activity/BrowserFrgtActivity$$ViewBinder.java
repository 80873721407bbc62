/*
 * Binds the twelve @BindView fields of BrowserFrgtActivity to views found in a source object
 * through a Finder, and clears them again. bind only creates a ViewBinderHolder, whose constructor
 * does every lookup at once; the findRequired* calls raise an error naming the field when a view
 * is missing, so binding either fills all fields or stops at the first missing one. The holder
 * keeps the target so that unbind can null the same fields, and it rejects a second unbind.
 */
package com.alretec.reader.activity;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class BrowserFrgtActivity$$ViewBinder<T extends BrowserFrgtActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewBinderHolder<>(target, finder, source);
    }

    protected static class ViewBinderHolder<T extends BrowserFrgtActivity> implements Unbinder {
        protected T target;

        /**
         * Each string argument names the field and is used only in the error message when that
         * view cannot be found.
         */
        protected ViewBinderHolder(T target, Finder finder, Object source) {
            this.target = target;
            target.mLLayout = finder.findRequiredViewAsType(source, 2131624764, "field 'mLLayout'", RelativeLayout.class);
            target.mBtGoBuy = finder.findRequiredViewAsType(source, 2131624777, "field 'mBtGoBuy'", Button.class);
            // mViewShade is declared as a plain View, so it uses the untyped lookup with no cast.
            target.mViewShade = finder.findRequiredView(source, 2131624765, "field 'mViewShade'");
            target.mCBAutoBuy = finder.findRequiredViewAsType(source, 2131624776, "field 'mCBAutoBuy'", CheckBox.class);
            target.mTVChapterName = finder.findRequiredViewAsType(source, 2131624769, "field 'mTVChapterName'", TextView.class);
            target.mTVCommonPrice = finder.findRequiredViewAsType(source, 2131624771, "field 'mTVCommonPrice'", TextView.class);
            target.mTVDiscountPrice = finder.findRequiredViewAsType(source, 2131624772, "field 'mTVDiscountPrice'", TextView.class);
            target.mTVVipRemind = finder.findRequiredViewAsType(source, 2131624773, "field 'mTVVipRemind'", TextView.class);
            target.mTVBalance = finder.findRequiredViewAsType(source, 2131624774, "field 'mTVBalance'", TextView.class);
            target.mTVSize = finder.findRequiredViewAsType(source, 2131624775, "field 'mTVSize'", TextView.class);
            target.mTVTitle = finder.findRequiredViewAsType(source, 2131624767, "field 'mTVTitle'", TextView.class);
            // mTVClose is looked up as an ImageButton to match its declared field type, whatever
            // its name suggests.
            target.mTVClose = finder.findRequiredViewAsType(source, 2131624768, "field 'mTVClose'", ImageButton.class);
        }

        @Override
        public void unbind() {
            // Reads the field into a local so the null check and every clearing step below work on
            // the same reference.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mLLayout = null;
            target.mBtGoBuy = null;
            target.mViewShade = null;
            target.mCBAutoBuy = null;
            target.mTVChapterName = null;
            target.mTVCommonPrice = null;
            target.mTVDiscountPrice = null;
            target.mTVVipRemind = null;
            target.mTVBalance = null;
            target.mTVSize = null;
            target.mTVTitle = null;
            target.mTVClose = null;
            // Clearing the holder's own reference makes any later unbind call hit the
            // IllegalStateException above instead of clearing the fields twice.
            this.target = null;
        }
    }
}
