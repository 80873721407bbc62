/*
 * A dialog with confirm, cancel and close controls, layered onto BaseDialog's contentParent, with
 * its fields bound by ButterKnife. The controls report to a BuyContract.Presenter set with
 * setCallback. Confirm sends onBuyFinished(true), cancel hides and sends false, and the close icon
 * or shade hides and refreshes the presenter's view. With no callback set, none of the controls
 * does anything.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alretec.reader.R;
import com.alretec.reader.comic.purchase.BuyChapterPresenter;
import com.alretec.reader.comic.purchase.BuyContract;
import com.alretec.reader.util.AppConstants;

public class AddToShelfDialog<T> extends BaseDialog {
    @BindView(R.id.ll_join_layout)
    public LinearLayout mLLJoinLayout;
    @BindView(R.id.rl_layout)
    public RelativeLayout mRLLayout;
    @BindView(R.id.bt_cancel)
    public Button mBtCancel;
    @BindView(R.id.bt_ok)
    public Button mBtOK;
    @BindView(R.id.tv_title)
    public TextView mTVTitle;
    @BindView(R.id.tv_close)
    public ImageButton mTVClose;
    @BindView(R.id.shade)
    public View mViewShade;


    private BuyContract.Presenter callback;


    public AddToShelfDialog(Activity activity) {
        super(activity, "AddToShelfDialog");
        bindViews();
    }

    private AddToShelfDialog(Activity activity, String tag) {
        super(activity, tag);
        bindViews();
    }

    @Override
    protected View createView(Activity activity) {
        this.view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_join_in_bookshelf, null);
        return this.view;
    }

    private void bindViews() {
        // Adds the inflated view to contentParent only once, starting hidden, then binds the
        // fields. Nothing happens while either one is null.
        if (this.contentParent != null && this.view != null) {
            if (this.contentParent.indexOfChild(this.view) == -1) {
                this.contentParent.addView(this.view);
                this.view.setVisibility(View.GONE);
            }
            ButterKnife.bind(this, this.view);
        }
    }

    @Override
    public void show() {
        if (this.view != null) {
            findContentParent();
            // The shade fades in from 0.5 to full opacity over DIALOG_ANIM_DURATION while the
            // content slides up.
            AlphaAnimation animation = new AlphaAnimation(0.5F, 1F);
            animation.setDuration(AppConstants.DIALOG_ANIM_DURATION);
            mViewShade.startAnimation(animation);

            Animation slideIn = AnimationUtils.loadAnimation(this.activity, R.anim.slide_up_in);
            this.view.startAnimation(slideIn);
            this.view.setVisibility(View.VISIBLE);
            this.shown = true;
        }
    }

    @Override
    public void hide() {
        if (this.view != null && this.activity != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(AppConstants.DIALOG_ANIM_DURATION);
            mViewShade.startAnimation(animation);
            // The content is hidden at once while only the shade fades out, and any data set
            // earlier is dropped.
            this.view.setVisibility(View.GONE);
            this.shown = false;
            this.data = null;
        }
    }

    @Override
    public void setData(Object data) {
        // The cast to T is unchecked under erasure, so the object reaches BaseDialog.setData
        // unchanged.
        super.setData((T) data);
    }

    @OnTouch(R.id.rl_layout)
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch on rl_layout, so the touch is not passed on to
        // parent views.
        return true;
    }

    @OnClick(R.id.bt_ok)
    public void addToShelf(View v) {
        // Only tells the presenter; the dialog stays visible.
        if (callback != null) {
            callback.onBuyFinished(true);
        }
    }

    @OnClick(R.id.bt_cancel)
    public void closeDialog(View view) {

        if (callback != null) {
            hide();
            callback.onBuyFinished(false);
        }
    }

    @OnClick({R.id.tv_close, R.id.shade})
    public void closeDialogOnly() {

        // The callback must be a BuyChapterPresenter; any other Presenter implementation fails the
        // cast after the dialog is hidden.
        if (callback != null) {
            hide();
            ((BuyChapterPresenter) callback).refreshView();
        }
    }

    /**
     * Empty here; show still calls it before animating.
     */
    public void findContentParent() {
    }

    public void setCallback(BuyContract.Presenter presenter) {
        this.callback = presenter;
    }


}
