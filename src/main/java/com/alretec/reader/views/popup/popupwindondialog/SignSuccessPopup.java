/*
 * Full-screen, centered popup shown after a successful check-in and filled from SignResponse data.
 * The constructor builds the popup only when the anchor, the context and the response data are all
 * present. show checks the same fields, so a popup whose setup was skipped never appears. close
 * dismisses, and noop gives one region a click handler that does nothing.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import com.alretec.reader.entities.response.SignResponse;

/**
 * 签到成功弹窗
 */
public class SignSuccessPopup extends PopupWindow {

    private Context context;
    private View anchorView;

    @BindView(R.id.text_currency)
    TextView mTextCurrency;
    @BindView(R.id.text_currency_value)
    TextView mTextCurrencyValue;
    @BindView(R.id.text_card)
    TextView mTextCard;

    SignResponse response;

    public SignSuccessPopup(Context context, View anchorView, SignResponse successResponse) {
        super(anchorView);
        // successResponse itself is dereferenced here, so it must not be null; a null getData()
        // skips all setup.
        if (anchorView != null && context != null && successResponse.getData() != null) {
            this.context = context;
            this.anchorView = anchorView;
            this.response = successResponse;

            View signSuccessView = LayoutInflater.from(this.context).inflate(R.layout.popupwindow_sign_success, null);
            ButterKnife.bind(this, signSuccessView);
            setContentView(signSuccessView);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimationPreview);
            setBackgroundDrawable(new BitmapDrawable());

            // A delayed reward shows one fixed message and hides the value and card lines.
            // Otherwise, for example, crc 20 and card 3 show 20 as the value, and the card text
            // has 3 in place of %d.
            if(successResponse.getData().is_delay()) {
                mTextCurrency.setText("奖励稍后发放");
                mTextCurrencyValue.setVisibility(View.GONE);
                mTextCard.setVisibility(View.GONE);
            } else {
                mTextCurrency.setText(context.getString(R.string.receive_currency));
                // Concatenating with "" turns the value into a String, so the CharSequence
                // overload of setText is used rather than the int overload, which takes a resource
                // id.
                mTextCurrencyValue.setText("" + successResponse.getData().getCrc());
                String cardText = String.format("今日获得%d号卡牌", (successResponse.getData().getCard()));
                mTextCard.setText(cardText);
            }
        }
    }

    @OnClick(R.id.close)
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Clicks on noop_1 are taken by this empty handler and cause nothing.
     */
    @OnClick(R.id.noop_1)
    public void noop(){}

    public void show() {
        // A non-null response means the constructor's setup ran, so the bound views are filled
        // before showing.
        if (context != null && anchorView != null && response != null && !isShowing()) {
            try {
                showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
