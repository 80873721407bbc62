/*
 * Lets the user send feedback. The submit button runs submit, which checks the trimmed content,
 * builds the request through ApiParamUtils from the content, the contact text, the passid and the
 * auto-register value, and posts it to the feedback address. A reply with status 1 shows a success
 * toast and closes the screen; any other status shows the server's message, and a request failure
 * shows the local failure text. The title bar's right button opens MyFeedBackActivity.
 */
package com.alretec.reader.feedback;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：填写内容和联系方式后提交；标题栏右侧进入“我的反馈”
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * 反馈服务的地址，与 ApiParamUtils.APP_API_URL 一样以 "?" 结尾；MyFeedBackActivity 也从这里取
     */
    public static String FEEDBACK_API_URL = "https://books.example/app/index.php?";

    private EditText etContent;
    private EditText etContact;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initTitleBar() {
        // Base title bar setup runs before the title and right button are changed here.
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.feedback_title));
        mTitleBarView.setBtnRightText(getString(R.string.my_feedback_tv));
        mTitleBarView.getLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedBackActivity.this, MyFeedBackActivity.class));
            }
        });
    }

    @Override
    protected void onInitView() {
        etContent = (EditText) findViewById(R.id.et_feedback_content);
        etContact = (EditText) findViewById(R.id.et_feedback_contact);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so input of only spaces counts as empty and is refused with a toast.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getString(R.string.feedback_content_empty));
            return;
        }
        RequestParams params;
        try {
            // The contact is trimmed but may be empty; only the content is required.
            params = ApiParamUtils.buildFeedbackRequest(this, content, etContact.getText().toString().trim(),
                    CommonMethod.getPassid(), CommonMethod.getAutoRegisterValue());
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and submit returns with no request and
            // no toast.
            e.printStackTrace();
            return;
        }
        // The query is appended to FEEDBACK_API_URL, a non-final field that is read again on each
        // submit.
        EasyHttp.post(FEEDBACK_API_URL + "c=version&a=feedback", params, new JsonObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt gives 0 when status is missing or not numeric, so such a reply counts as
                // a failure.
                if (response.optInt("status") == 1) {
                    ToastUtil.show(getString(R.string.feedback_submit_success));
                    // The screen closes only on success, so after a failure the typed text stays
                    // for another try.
                    finish();
                } else {
                    // Falls back to the local failure text when the reply has no message.
                    ToastUtil.show(response.optString("message", getString(R.string.feedback_submit_failed)));
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Shows only the generic failure text; strMsg is not shown to the user.
                ToastUtil.show(getString(R.string.feedback_submit_failed));
            }
        });
    }
}
