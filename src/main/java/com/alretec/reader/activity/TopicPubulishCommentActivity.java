/*
 * Screen for writing a comment on a topic. The topic id comes from the "id" extra, and a label
 * under the content field shows how many characters have been typed, updated on each edit. The
 * right title button posts the trimmed content together with encoded base parameters.
 * submitCallback shows a loading overlay while the post runs, and on success sets RESULT_OK and
 * finishes, so the caller can reload its list.
 */
package com.alretec.reader.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.km.easyhttp.callback.JsonObjectCallback;

import org.geometerplus.android.util.UIUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicPubulishCommentActivity extends BaseActivity {
    public static final String EXTRA_COMMENT_ID = "comment_id";

    @BindView(R.id.et_comment_title)
    EditText etCommentTitle;
    @BindView(R.id.et_comment_content)
    EditText etCommentContent;
    @BindView(R.id.tv_conten_text_number)
    TextView tvContentTextNumber;

    /**
     * If the intent has no "id", or it is empty, the publish button does nothing.
     */
    private String topicId;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.topic_publish_comment);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            topicId = intent.getStringExtra("id");
        }
    }

    @Override
    protected void onInitView() {
        // Called once before the watcher is added, so the label is filled before the first edit.
        updateTextCount();
        etCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateTextCount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Example: with 12 characters typed, the text is "12" plus the remain-text string; the first
     * span covers "12" and the second covers the next four characters. The resource string must be
     * at least four characters long, or the second span runs past the end of the text.
     */
    private void updateTextCount() {
        String txtContent = String.valueOf(etCommentContent.getText().length());

        String mRemainText = txtContent + getString(R.string.txt_remain_text);

        Spannable spanContentRemainText = new SpannableString(mRemainText);
        spanContentRemainText.setSpan(new TextAppearanceSpan(this, R.style.font_text_33draker_11sp), 0, txtContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanContentRemainText.setSpan(new TextAppearanceSpan(this, R.style.FontTextRedNoraml11), txtContent.length(), 4 + txtContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvContentTextNumber.setText(spanContentRemainText);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.setCenterTitle(getString(R.string.lianzai_label_write_comment));
        mTitleBarView.setBtnRightText("发表");
        // Clearing the margins of the right title area lets the text button sit flush with the
        // edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBarView.getLayoutRight().getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        mTitleBarView.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View v) {

                setExitSwichLayout();
            }

            @Override
            public void btnRightListener(View v) {
                // Content that is blank after trimming only shows a toast; the trimmed text is
                // what gets sent.
                if (!CommonMethod.checkThrottle(400L)) {
                    if (TextUtils.isEmpty(etCommentContent.getText().toString().trim())) {
                        ToastUtil.show("评论内容不能为空哦");
                    } else {
                        if (!TextUtils.isEmpty(topicId)) {
                            BookApi.postComment(topicId, etCommentContent.getText().toString().trim(), StringCodec.encode(ApiParamUtils.buildBaseParams().toString()), submitCallback);
                        }
                    }
                }
            }
        });
    }


    /**
     * A status of 0 shows the server's message and keeps the screen open; any other status counts
     * as success. A JSONException is only printed.
     */
    private JsonObjectCallback submitCallback = new JsonObjectCallback() {
        @Override
        public void onSuccess(JSONObject response) {

            if (response != null) {
                try {
                    if (response.getInt("status") == 0) {
                        String msg = response.getString("message");
                        ToastUtil.show(msg);

                    } else {
                        ToastUtil.show("发表成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, String errorMsg) {

            ToastUtil.show("发表失败");
        }

        @Override
        public void onStart() {

            super.onStart();
            // The loading overlay is added and removed only while the activity is not finishing.
            if (!isFinishing()) {
                UIUtil.addLoadingView(TopicPubulishCommentActivity.this, "正在发表，请稍后...");
            }
        }

        @Override
        public void onFinish() {

            super.onFinish();
            if (!isFinishing()) {
                UIUtil.removeLoadingView();
            }
        }
    };
}
