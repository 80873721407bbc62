/*
 * Shows a two-button confirmation popup built on BasePopup. initView inflates the layout, fills
 * the inherited view fields and the two buttons, then binds the listeners. Confirm sends a fixed
 * message code through the inherited handler when one is set and then closes the popup. Cancel
 * only closes it. Both show and dismiss set SlidingMenuState.canScroll to true.
 */
package com.alretec.reader.views.spring;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;

public class CancelAutoPurchasePop extends BasePopup {
    private Button confirmButton;
    private Button cancelButton;

    public CancelAutoPurchasePop(Context context) {
        super(context);
    }

    public CancelAutoPurchasePop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelAutoPurchasePop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Passing this as the root attaches the layout to the popup itself, and the returned view
        // is that root, so every id below is looked up inside the popup.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.cancel_autobuy, this);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.cancel_auto_purchase_root);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.cancel_auto_purchase_content);
        titleView = (TextView) contentView.findViewById(R.id.cancel_auto_purchase_title);
        maskView = contentView.findViewById(R.id.mask);
        confirmButton = (Button) contentView.findViewById(R.id.cancel_auto_purchase_confirm_btn);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_auto_purchase_cancel_btn);

        // Must come after the lookups above, since the listeners dereference confirmButton and
        // cancelButton.
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        // Here bindCommonListeners runs before the button listeners are set, while the other popups call
        // it last.
        bindCommonListeners();

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a handler, confirming only closes the popup and notifies nothing else.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 2006041803;
                    handler.sendMessage(message);
                }
                // Dismiss runs whether or not a message was sent.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        SlidingMenuState.canScroll = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SlidingMenuState.canScroll = true;
    }
}
