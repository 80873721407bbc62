/*
 * Edits one profile field per visit: gender mode, chosen from the launch extra, decides which
 * input is shown, which title is set and which field the save request sends. A click passes
 * throttling, connectivity and input checks, then save posts the change behind a loading view. On
 * a success status it writes the new value to shared preferences, refreshes the left menu and
 * closes; otherwise it shows the server message or a generic error.
 */
package com.alretec.reader.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonResponseCallback;

import org.geometerplus.android.util.UIUtil;
import org.json.JSONException;

/**
 * Changes the nickname (extra "t" = "nickname", the default) or the gender ("gender"). Started
 * for a result (extra modify_name_enter_from = 1) it answers result 1 once the name is saved.
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counted in UTF-16 chars after trimming; a 17-char name is refused, a 16-char one passes.
     */
    private static final int MAX_NICKNAME_LENGTH = 16;

    private EditText nameEdit;
    private RadioGroup genderGroup;
    private boolean genderMode;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_modify_name);
        // Read here because initTitleBar and onInitView both branch on it.
        genderMode = "gender".equals(getIntent().getStringExtra("t"));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(genderMode ? R.string.modify_gender_title : R.string.modify_nickname_title));
    }

    @Override
    protected void onInitView() {
        nameEdit = (EditText) findViewById(R.id.modify_name_edit);
        genderGroup = (RadioGroup) findViewById(R.id.modify_gender_group);
        Button saveButton = (Button) findViewById(R.id.modify_name_save);
        saveButton.setOnClickListener(this);
        nameEdit.setVisibility(genderMode ? View.GONE : View.VISIBLE);
        genderGroup.setVisibility(genderMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onInitData() {
        // Seeds the field from the caller and puts the cursor after the text.
        CharSequence nickname = getIntent().getCharSequenceExtra("nickname");
        if (nickname != null) {
            nameEdit.setText(nickname);
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // Stored gender 1 checks male and 2 checks female; the default 0 leaves the group
        // unchecked, which onClick then refuses.
        int gender = MainApplication.getSharePrefer().getInt("gender", 0);
        if (gender == 1) {
            genderGroup.check(R.id.modify_gender_male);
        } else if (gender == 2) {
            genderGroup.check(R.id.modify_gender_female);
        }
    }

    @Override
    public void onClick(View v) {
        // A true result drops the click, so a quick double tap does not post twice.
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_not_connected));
            return;
        }
        if (genderMode) {
            int checked = genderGroup.getCheckedRadioButtonId();
            if (checked == -1) {
                ToastUtil.show(getString(R.string.modify_gender_empty));
                return;
            }
            // Any checked button other than male is sent as 2.
            save(null, checked == R.id.modify_gender_male ? 1 : 2);
        } else {
            String nickname = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtil.show(getString(R.string.modify_nickname_empty));
            } else if (nickname.length() > MAX_NICKNAME_LENGTH) {
                ToastUtil.show(getString(R.string.modify_nickname_too_long));
            } else {
                save(nickname, 0);
            }
        }
    }

    private void save(final String nickname, final int gender) {
        try {
            UIUtil.addLoadingView(this, getString(R.string.tips_loading));
            // A null nickname means gender mode: the nickname flag is then false and gender goes
            // as "1" or "2"; in nickname mode gender is 0 and is sent as null.
            EasyHttp.post(ApiParamUtils.buildAppUrl("v2", "login", "modifyUserInfo"),
                    ApiParamUtils.buildProfileRequest(nickname, nickname != null, gender == 0 ? null : "" + gender),
                    new JsonResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            UIUtil.removeLoadingView();
                            // Only the changed field is written to preferences; a failed status
                            // with an empty message just removes the loading view.
                            if (response != null && response.getStatus() == 1) {
                                if (nickname != null) {
                                    MainApplication.getSharePrefer().edit().putString("nickname", nickname).apply();
                                } else {
                                    MainApplication.getSharePrefer().edit().putInt("gender", gender).apply();
                                }
                                ToastUtil.show(getString(R.string.modify_success));
                                CommonMethod.refreshLeftMenu(ModifyNameActivity.this);
                                // Result 1 is set only for callers that passed
                                // modify_name_enter_from = 1.
                                if (getIntent().getIntExtra("modify_name_enter_from", 0) == 1) {
                                    setResult(1);
                                }
                                finish();
                            } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                                ToastUtil.show(response.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            UIUtil.removeLoadingView();
                            ToastUtil.show(getString(R.string.error_request));
                        }
                    });
        } catch (JSONException e) {
            // Building the request can throw before anything is posted, so the loading view added
            // above is removed here too.
            UIUtil.removeLoadingView();
            ToastUtil.show(getString(R.string.error_request));
        }
    }
}
