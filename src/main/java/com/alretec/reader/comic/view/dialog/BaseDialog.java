/*
 * Base for dialogs drawn inside the activity's own content view rather than in a separate window.
 * A subclass inflates the view in createView, and show and hide only switch that view between
 * VISIBLE and GONE, keeping the shown flag in step. The two-argument constructor finds the content
 * parent and builds the view. The one-argument constructor does neither, so view stays null and
 * show and hide return at once. Adding the view to contentParent is left to the subclass.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialog<T> implements DialogController {

    protected View view;

    protected String name;

    protected ViewGroup contentParent;

    protected Activity activity;

    boolean shown = false;

    protected T data;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    public BaseDialog(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
        // createView is called here, inside the superclass constructor, so subclass field
        // initializers have not run yet; implementations should rely only on the activity
        // argument.
        findContentParent();
        view = createView(this.activity);
    }

    private void findContentParent() {
        if (activity != null) {
            contentParent = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).findViewById(android.R.id.content);
        }
    }

    /**
     * 创建弹窗的View
     */
    protected abstract View createView(Activity activity);

    @Override
    public void show() {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        
        shown = true;
    }

    @Override
    public void hide() {
        if (view == null) {
            return;
        }

        view.setVisibility(View.GONE);
        shown = false;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public boolean isShowing() {
        boolean result = false;
        if (view == null) {
            return result;
        }

        int visibility = view.getVisibility();
        if (visibility == View.VISIBLE) {
            result = true;
        } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
            result = false;
        } else {
            // Reached only for a visibility value other than VISIBLE, GONE and INVISIBLE; then the
            // flag kept by show and hide decides.
            result = shown;
        }
        return result;
    }

    public View getView() {
        return view;
    }
}
