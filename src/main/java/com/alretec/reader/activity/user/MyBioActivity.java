/*
 * Edits the user's bio: the field starts from the "bio" preference, and Save sends the trimmed
 * text to the server through BookApi.modifyUserInfo. In this class the preference is overwritten
 * only after the server answers with status 1, and only then does the screen close. A loading view
 * covers the screen from the request until either callback removes it.
 */
package com.alretec.reader.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.km.easyhttp.callback.JsonResponseCallback;

import org.geometerplus.android.util.UIUtil;

/**
 * Edits the bio (preference "bio").
 */
public class MyBioActivity extends BaseActivity {
    private EditText bioEdit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_my_bio);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.my_bio_title));
    }

    @Override
    protected void onInitView() {
        bioEdit = (EditText) findViewById(R.id.my_bio_edit);
        Button saveButton = (Button) findViewById(R.id.my_bio_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while the throttle reports true, which keeps a double tap from
                // sending two requests.
                if (!CommonMethod.checkThrottle(500L)) {
                    save(bioEdit.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        bioEdit.setText(MainApplication.getSharePrefer().getString("bio", ""));
        // Puts the cursor after the stored text, so typing continues the bio.
        bioEdit.setSelection(bioEdit.getText().length());
    }

    private void save(final String bio) {
        // Trimming comes first, so whitespace-only input counts as empty and no request is sent.
        if (TextUtils.isEmpty(bio)) {
            ToastUtil.show(getString(R.string.my_bio_empty));
            return;
        }
        UIUtil.addLoadingView(this, getString(R.string.tips_loading));
        BookApi.modifyUserInfo("", bio, new JsonResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                UIUtil.removeLoadingView();
                // A null answer or any status other than 1 leaves the screen open and the text in
                // place. A server message is toasted if there is one; otherwise nothing is shown.
                if (response != null && response.getStatus() == 1) {
                    MainApplication.getSharePrefer().edit().putString("bio", bio).apply();
                    ToastUtil.show(getString(R.string.modify_success));
                    finish();
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // On a transfer failure only a generic error is shown; the typed bio stays for
                // another try.
                UIUtil.removeLoadingView();
                ToastUtil.show(getString(R.string.error_request));
            }
        });
    }
}
