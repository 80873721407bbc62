/*
 * Wraps the captcha dialog layout and gives access to its views, leaving every listener and check
 * to the caller. Each getter runs findViewById again on every call.
 */
package com.alretec.reader.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;

/**
 * Asks for the image captcha before a message code is sent.
 */
public class VerifyCodeDialog extends Dialog {

    public VerifyCodeDialog(Context context, int theme) {
        // The content view is set in the constructor, so the getters work as soon as the dialog
        // exists.
        super(context, theme);
        setContentView(R.layout.dialog_verify_code);
    }

    public ImageView getCaptchaImage() {
        return (ImageView) findViewById(R.id.verify_dialog_captcha);
    }

    public EditText getCodeEdit() {
        return (EditText) findViewById(R.id.verify_dialog_code);
    }

    public View getCancelButton() {
        return findViewById(R.id.verify_dialog_cancel);
    }

    public View getConfirmButton() {
        return findViewById(R.id.verify_dialog_confirm);
    }

    public View getProgressView() {
        return findViewById(R.id.verify_dialog_progress);
    }

    public TextView getErrorView() {
        return (TextView) findViewById(R.id.verify_dialog_error);
    }
}
