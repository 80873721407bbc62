/*
 * Full-screen, centered popup telling the user how many currency units await and prompting a
 * login. The constructor does nothing unless both the activity and the anchor are non-null, and
 * show checks the same two fields. Login reports an event, dismisses and opens phone-number entry.
 * Close reports a different event, only while showing.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.ThumbnailImageButton;

/**
 * 发书币弹窗
 */
public class SendCurrencyPopup extends PopupWindow {

    private Activity activity;
    private View anchorView;

    @BindView(R.id.p_u_login) Button mLogin;
    @BindView(R.id.p_u_close) ThumbnailImageButton mClose;
    @BindView(R.id.p_u_prompt) TextView mPrompt;

    public SendCurrencyPopup(Activity activity, View anchorView, int cubeNum) {
        super(anchorView);
        if (activity != null && anchorView != null) {
            this.activity = activity;
            this.anchorView = anchorView;

            View sendCurrencyView = LayoutInflater.from(this.activity).inflate(R.layout.popupwindow_send_currency, null);
            ButterKnife.bind(this, sendCurrencyView);
            setContentView(sendCurrencyView);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimationPreview);

            // The resource string needs one placeholder that accepts an int, such as %d; with one,
            // a cubeNum of 50 is written into the prompt as 50.
            String prompt = String.format(activity.getResources().getString(R.string.send_currency_prompt), cubeNum);
            mPrompt.setText(prompt);
        }
    }

    @OnClick(R.id.p_u_login)
    public void Login() {
        if (activity != null) {
            // The login event is reported before dismissal and before the phone-entry screen
            // opens.
            CommonMethod.reportEvent(activity, "jingxuan_logoin");
            dismiss();
            CommonMethod.openTelInput(activity);
        }
    }

    @OnClick(R.id.p_u_close)
    public void Close() {
        if (isShowing()) {
            // The close event is counted only when the popup was actually showing.
            CommonMethod.reportEvent(activity, "jingxuan_closewindow");
            dismiss();
        }
    }

    public void show() {
        if (activity != null && anchorView != null && !isShowing()) {
            try {
                // A failure to show is printed and swallowed, so the popup stays hidden without
                // crashing.
                showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
