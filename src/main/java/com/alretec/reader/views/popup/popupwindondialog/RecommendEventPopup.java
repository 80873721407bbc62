/*
 * Full-screen, centered popup announcing a recommendation-page event. The constructor fills three
 * texts from a RecommendEvent. The enter button reports an optional statistics key and opens the
 * event's link, and the close button only dismisses. With a null activity the constructor sets
 * nothing up, and show and jump then do nothing.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.entities.RecommendEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.ThumbnailImageButton;

/**
 * 推荐页活动提醒弹窗
 */
public class RecommendEventPopup extends PopupWindow {

    private Activity activity;
    private View anchorView;
    private RecommendEntity.RecommendEvent event;

    @BindView(R.id.p_u_small_text) TextView mPUSmallText;
    @BindView(R.id.p_u_big_text) TextView mPUBigText;
    @BindView(R.id.p_u_enter) TextView mPUEnter;
    @BindView(R.id.p_u_close) ThumbnailImageButton mPUClose;

    /**
     * super(anchorView) first installs the anchor as the content view; setContentView below
     * replaces it with the inflated layout.
     */
    public RecommendEventPopup(Activity activity, View anchorView, RecommendEntity.RecommendEvent event) {
        super(anchorView);
        if (activity != null) {
            this.activity = activity;
            this.anchorView = anchorView;
            this.event = event;

            View recommendEventView = LayoutInflater.from(this.activity).inflate(R.layout.popupwindow_recommend_event, null);
            // Binding must come before the setText calls below, which read the bound fields.
            ButterKnife.bind(this, recommendEventView);
            setContentView(recommendEventView);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimationPreview);

            mPUSmallText.setText(this.event.getTitle());
            mPUBigText.setText(this.event.getSub_title());
            mPUEnter.setText(this.event.getText());
        }
    }

    @OnClick(R.id.p_u_enter)
    public void jump() {
        if (activity != null && event != null) {
            // Dismissed before reporting and navigation, so the popup is gone before the link
            // opens.
            dismiss();
            String statistics = event.getStatistics();
            // The event is reported only when its statistics key is non-empty; the link is opened
            // either way.
            if (!TextUtils.isEmpty(statistics)) {
                CommonMethod.reportEvent(activity, statistics);
            }
            CommonMethod.openUrl(activity, event.getLink());
        }
    }

    @OnClick(R.id.p_u_close)
    public void Close() {
        // Dismisses only while showing, so a tap after the popup closed has no effect.
        if (isShowing()) {
            dismiss();
        }
    }

    public void show() {
        if (activity != null && anchorView != null && !isShowing()) {
            try {
                // Any exception from showAtLocation is printed and swallowed, leaving the popup
                // hidden instead of crashing the caller.
                showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
