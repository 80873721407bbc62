package com.alretec.reader.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view that also takes a drawable resource id as its image.
 */
public class Base2345ImageView extends SimpleDraweeView {

    public Base2345ImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public Base2345ImageView(Context context) {
        super(context);
    }

    public Base2345ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Base2345ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads a drawable of this app, as the Fresco URI res:///id.
     */
    public void setImageURI(int drawableRes) {
        // This int overload is picked by argument type, so a resource id is never taken for a URI
        // or a string path by the inherited setters.
        setActualImageResource(drawableRes);
    }
}
