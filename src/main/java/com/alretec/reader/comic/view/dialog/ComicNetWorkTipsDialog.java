/*
 * Shows a network tips prompt as a view added to the base class's content parent, with cancel and
 * submit buttons that report their outcome through the default EventBus. The tip type given to the
 * public constructor selects which pair of ComicEvent codes the two buttons post, and either
 * button then hides the view. At construction the layout is inflated, attached hidden and bound,
 * and show fades it in from fully transparent. Data is never read here.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alretec.reader.R;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.util.AppConstants;

import org.greenrobot.eventbus.EventBus;

public class ComicNetWorkTipsDialog<T> extends BaseDialog {

    /**
     * Each of these types selects a distinct pair of event codes in cancel and submit.
     */
    public static final int TYPE_FIRST = 0x1;
    public static final int TYPE_SECOND = 0x2;
    public static final int TYPE_THIRD = 0x3;
    /**
     * Defaults to 0, which matches no type, so in that case cancel and submit only hide without
     * posting.
     */
    private int tipType = 0x0;

    private ComicNetWorkTipsDialog(Activity activity, String name) {
        super(activity, name);
        attachToParent();
    }

    public ComicNetWorkTipsDialog(Activity activity, int type) {
        this(activity, "ComicNetWorkTipsDialog");
        // The type is set after the chained constructor has already attached and bound the layout,
        // which works because binding does not read it.
        tipType = type;
    }

    @Override
    protected View createView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_comic_network_tips, null);
        return view;
    }

    private void attachToParent() {
        if (contentParent != null && view != null) {
            if (contentParent.indexOfChild(view) == -1) {
                contentParent.addView(view);
                view.setVisibility(View.GONE);
            }
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void show() {
        // Shows without any data; only a missing view stops it.
        if (view != null) {
            findContentParent();
            view.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
            alphaAnimation.setDuration(AppConstants.ANIM_DURATION);
            view.startAnimation(alphaAnimation);
            shown = true;
        }
    }

    @Override
    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
            shown = false;
        }
    }

    @Override
    public void setData(Object data) {
        super.setData((T) data);
    }

    /**
     * Identified by a literal numeric id that matches the generated binder; returning true
     * consumes each touch on that view.
     */
    @OnTouch(2131624793)
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    public void findContentParent() {

    }

    @Override
    public View getView() {
        return view;
    }

    @OnClick(R.id.cancel)
    void cancel() {
        // Each type posts its own cancel code, which is one below its submit code, for example
        // TYPE_FIRST posts 30001 here and 30002 in submit; other values post nothing.
        if(tipType == TYPE_FIRST){
            EventBus.getDefault().post(new ComicEvent(30001));
        } else if(tipType == TYPE_SECOND){
            EventBus.getDefault().post(new ComicEvent(30003));
        } else if(tipType == TYPE_THIRD){
            EventBus.getDefault().post(new ComicEvent(30005));
        }
        // Runs for every type, even when no event was posted.
        hide();
    }

    @OnClick(R.id.submit)
    void submit() {
        // Mirrors cancel with the next code up, for example TYPE_SECOND posts 30004 where cancel
        // posts 30003.
        if(tipType == TYPE_FIRST){
            EventBus.getDefault().post(new ComicEvent(30002));
        } else if(tipType == TYPE_SECOND){
            EventBus.getDefault().post(new ComicEvent(30004));
        } else if(tipType == TYPE_THIRD){
            EventBus.getDefault().post(new ComicEvent(30006));
        }
        hide();
    }
}
