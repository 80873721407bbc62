/*
 * Shows the signed-in user's profile, with account, nickname, id, gender, photo, birthday and bio
 * read from the app's shared preferences, and opens an editor for each field. onSetContentView
 * binds the views with ButterKnife and fetches prefs, which the other hooks and the preference
 * listener rely on. Edits come back two ways: the preference listener refreshes the photo, bio or
 * birthday text when those keys change, and a BirthdayEvent on EventBus starts a server update
 * whose success writes the new birthday to prefs. onResume rereads every field.
 */
package com.alretec.reader.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.popup.viewdialog.YearsViewDialog;
import com.km.easyhttp.callback.JsonResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料编辑页面
 */

public class MyUserEditActivity extends CheckLoginActivity {

    /**
     * Set in onSetContentView; every read and write on this page goes through it.
     */
    private SharedPreferences prefs;
    /**
     * Reacts to each preference write but only to the "photo", "bio" and "birthday" keys; the
     * photo branch loads CommonMethod.getPhoto() or clears the image with an empty URI. It is kept
     * in a field because SharedPreferences holds its listeners weakly, and an unreferenced
     * listener could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("photo".equals(key)) {
                String photo = CommonMethod.getPhoto();
                if (!TextUtils.isEmpty(photo)) {
                    mIVUserPhoto.setImageURI(photo);
                } else {
                    mIVUserPhoto.setImageURI("");
                }
            } else if ("bio".equals(key)) {
                refreshBioText();
            } else if ("birthday".equals(key)) {
                refreshBirthdayText();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so birthday events reach modifyBirthday while
        // the page exists.
        EventBus.getDefault().register(this);
    }

    private final String logTag = "MyUserEditActivity";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myedit_userinfo);
        ButterKnife.bind(this);
        prefs = MainApplication.getSharePrefer();
        // Paired with the unregister in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @BindView(R.id.myuser_user_account_recoder)
    TextView mAccount;

    @BindView(R.id.myuser_edit_nickname)
    LinearLayout mEditNickname;

    @BindView(R.id.myuser_user_nickname_textview)
    TextView mNickname;

    @BindView(R.id.myuser_edit_tag_sex)
    LinearLayout mEditGender;

    @BindView(R.id.myuser_user_sex_textview)
    TextView mGender;

    @BindView(R.id.myuser_user_indicate)
    TextView mUserIndicate;

    @BindView(R.id.myuser_img_user_photo)
    Base2345ImageView mIVUserPhoto;
    @BindView(R.id.new_user_photo_imageView)
    LinearLayout mLLChangePhoto;
    @BindView(R.id.user_birthday_layout)
    LinearLayout mLLBirthdayLayout;
    @BindView(R.id.user_birthday_content_tv)
    TextView mTVBirthday;
    @BindView(R.id.user_bio_layout)
    LinearLayout mLLBioLayout;
    @BindView(R.id.user_bio_content_tv)
    TextView mTVBio;
    @BindView(R.id.user_birthday_setting_dialog)
    YearsViewDialog mYDYears;

    @Override
    protected void onInitView() {
        mYDYears.setDialogType(2);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        String photo = prefs.getString("photo", "");
        // The photo is touched only when is_auto_register is 0; then it needs both a non-empty
        // photo and a non-zero passid, otherwise the image is cleared. With any other
        // is_auto_register value the image is left as it was.
        if (prefs.getInt("is_auto_register", 0) == 0) {
            int passId = prefs.getInt("passid", 0);
            if (!TextUtils.isEmpty(photo) && passId != 0) {
                mIVUserPhoto.setImageURI(photo);
            } else {
                mIVUserPhoto.setImageURI("");
            }
        }
        String username = prefs.getString("username", "");

        mAccount.setText(username);// 账号
        mNickname.setText(prefs.getString("nickname", ""));// 昵称
        // The passid is shown as the user id, and 0 when it is missing.
        mUserIndicate.setText(prefs.getInt("passid", 0) + "");// id
        // Gender 0, 1 and 2 map to none, male and female; any other value leaves the text
        // unchanged.
        int gender = prefs.getInt("gender", 0);
        if (gender == 0) {
            mGender.setText(R.string.none_text);// 性别
        } else if (gender == 1) {
            mGender.setText(R.string.male_text);// 性别
        } else if (gender == 2) {
            mGender.setText(R.string.female_text);// 性别
        }
        refreshBirthdayText();
        refreshBioText();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getResources().getString(R.string.myuser_edit_userinfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads every field each time the page returns to the front, so values changed while
        // another screen was on top are shown.
        onInitData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back hides the birthday dialog if it is open and consumes the key.
                if (mYDYears != null && mYDYears.isShowing()) {
                    // Back closes the birthday dialog if it is open and consumes the key.
                    mYDYears.hide();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.new_user_photo_imageView, R.id.myuser_img_user_photo})
    public void goChangePhoto() {
        CommonMethod.reportEvent(this, "my_avatar_modify");
        Intent intent = new Intent(MyUserEditActivity.this, ChangePhotoActivity.class);
        startActivity(intent);
    }

    // 修改昵称
    @OnClick({R.id.myuser_edit_nickname})
    public void goModifyName() {
        CommonMethod.reportEvent(this, "my_nickname");
        Intent intent = new Intent(MyUserEditActivity.this, ModifyNameActivity.class);
        // Passes the shown text and a "t" key naming the field to edit; goModifySex uses the same
        // screen with "gender".
        intent.putExtra("nickname", mNickname.getText());
        intent.putExtra("t", "nickname");
        startActivity(intent);
    }

    // 修改性别
    @OnClick({R.id.myuser_edit_tag_sex})
    public void goModifySex() {
        CommonMethod.reportEvent(this, "avatar_modifyavatar_gender");
        Intent intent = new Intent(MyUserEditActivity.this, ModifyNameActivity.class);
        intent.putExtra("gender", mGender.getText());
        intent.putExtra("t", "gender");
        startActivity(intent);
    }

    // 修改生日
    @OnClick(R.id.user_birthday_layout)
    public void setBirthday() {
        // When checkThrottle(500L) returns true the tap is dropped before any event is reported;
        // goBioActivity uses the same check.
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        CommonMethod.reportEvent(this, "avatar_modifyavatar_birthday");
        showBirthdayDialog();
    }

    @OnClick(R.id.user_bio_layout)
    public void goBioActivity() {
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }
        CommonMethod.reportEvent(this, "avatar_modifyavatar_signature");
        startActivity(new Intent(this, MyBioActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyBirthday(BirthdayEvent birthdayEvent) {
        // Runs on the main thread; only a non-empty birthday string from the bundle is sent to the
        // server.
        Bundle bundle = birthdayEvent.getBundle();
        if (bundle != null) {
            String birthday = bundle.getString(BirthdayEvent.KEY_BIRTHDAY);
            if (!TextUtils.isEmpty(birthday)) {
                updateBirthday(birthday);
            }
        }
    }

    private void showBirthdayDialog() {
        // Shows the dialog only when it is not already showing.
        if (mYDYears != null && !mYDYears.isShowing()) {
            mYDYears.show();
        }
    }

    private void updateBirthday(final String birthday) {
        // Sends the birthday with an empty second argument; prefs and the label change only after
        // a response with status 1, so a failed request leaves the old birthday in place.
        BookApi.modifyUserInfo(birthday, "", new JsonResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                onBirthdayUpdated((BaseResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable, String erroMsg) {
                ToastUtil.show("提交失败");
            }

            public void onBirthdayUpdated(BaseResponse response) {
                // A null response is ignored; any status other than 1 shows the server message if
                // it has one.
                if (response != null) {
                    if (response.getStatus() == 1) {
                        // 成功
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("birthday", birthday);
                        // Writing "birthday" also fires preferenceListener, which runs
                        // refreshBirthdayText and so sets the same text again.
                        editor.apply();
                        mTVBirthday.setText(birthday);
                        ToastUtil.show("修改成功");
                    } else {
                        // 失败
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                }
            }
        });
    }

    private void refreshBirthdayText() {
        // A missing or empty value shows "未设置"; refreshBioText works the same way for the bio.
        String birthday = prefs.getString("birthday", "");
        if (TextUtils.isEmpty(birthday)) {
            mTVBirthday.setText("未设置");
        } else {
            mTVBirthday.setText(birthday);
        }
    }

    private void refreshBioText() {
        String bio = prefs.getString("bio", "");
        if (TextUtils.isEmpty(bio)) {
            mTVBio.setText("未设置");
        } else {
            mTVBio.setText(bio);
        }
    }

    /**
     * Carries the picked birthday in a Bundle under KEY_BIRTHDAY; an event posted to the default
     * EventBus reaches modifyBirthday while this page is registered.
     */
    public static class BirthdayEvent {
        public static final String KEY_BIRTHDAY = "birthday";
        private Bundle bundle;

        public BirthdayEvent(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }
}
