/*
 * Lets the user rate a book in whole stars, write a review and post both. The book id and type
 * arrive as intent extras. onInitView wires the send button, the rating hint and a live character
 * counter. commitComment validates the input and sends the request with mHandler, whose callback
 * closes the screen on success. The handler holds the activity only through a weak reference, so a
 * response that arrives after the screen is gone does not keep it in memory or finish it.
 */
package com.alretec.reader.bookcomment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.TitleBarView;
import com.km.easyhttp.callback.StringResponseCallback;

import java.lang.ref.WeakReference;

public class BookCommentRatingActivity extends BaseActivity
        implements RatingBar.OnRatingBarChangeListener
{
    private static final String TAG = "BookCommentRatiingActivity";

    @BindView(R.id.fragment_book_comment_rating_bar)
    RatingBar mRB;
    @BindView(R.id.fragment_book_comment_remind)
    TextView mTVRemind;
    @BindView(R.id.fragment_book_comment_content)
    EditText mETContent;
    @BindView(R.id.fragment_book_comment_contentsize)
    TextView mTVContentNum;

    private String mBookUrlId;

    private String mType = "0";

    /**
     * Created with the instance and reused for every submit.
     */
    private CommentCommitHandler mHandler = new CommentCommitHandler(
            BookCommentRatingActivity.this);

    /**
     * Static, so it has no implicit reference to the activity; the only link is the WeakReference
     * below.
     */
    public static final class CommentCommitHandler extends StringResponseCallback
    {
        private WeakReference<Activity> mActivityRef;

        public CommentCommitHandler(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onSuccess(Object result)
        {
            onCommitResponse((String) result);
        }

        /**
         * The raw string is parsed into BaseResponse. Status 1 with a live activity shows the
         * success toast and finishes the activity; any other outcome shows the server message, or
         * a generic failure text when there is none. An empty response shows nothing.
         */
        public void onCommitResponse(String response)
        {
            Logger.info(TAG,
                    "CommitCommentHandler onSuccess");
            if (!TextUtils.isEmpty(response))
            {
                BaseResponse result = MainApplication
                        .getGson().fromJson(
                                response, BaseResponse.class);
                Activity activity = mActivityRef.get();
                if (activity != null && result.getStatus() == 1)
                {
                    ToastUtil.show(activity.getResources().getString(
                            R.string.md_book_comment_rating_commit_success));
                    activity.finish();
                } else
                {
                    String message = result.getMessage();
                    if (!TextUtils.isEmpty(message))
                        ToastUtil.show(message);
                    else
                        ToastUtil.show
                                ("评论失败");
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content)
        {
            Logger.info(TAG,
                    "CommitCommentHandler onFailure");
            ToastUtil.show("评论失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mBookUrlId = intent.getStringExtra("detail_book_url_id");
        // A missing "type" extra sets mType to null, which commitComment reports as a data error.
        mType = intent.getStringExtra("type");
    }

    @Override
    protected void onSetContentView()
    {
        setContentView(R.layout.fragment_book_comment_rating);
        ButterKnife.bind(this);
    }

    @Override
    protected void onInitView()
    {
        TitleBarView titleBarView = getTitleBarView();
        titleBarView.setCenterTitle(getResources()
                .getString(R.string.md_book_rating_text));

        Button rightBtn = titleBarView.getBtnRight();
        rightBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightBtn.setText("发送");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text made only of whitespace counts as empty in commitComment.
                String content = mETContent.getText().toString().trim();
                commitComment(content);
            }
        });

        mRB.setOnRatingBarChangeListener(this);
        mETContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed length, so spaces add to the displayed total.
                if (!TextUtils.isEmpty(s)) {
                    updateContentCount(s.length());
                } else {
                    updateContentCount(0);
                }
            }
        });

        // Shows a count of 0 before any typing.
        updateContentCount(0);
    }

    @Override
    protected void onInitData()
    {

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
    {
        // When CommonMethod.checkThrottle(500L) returns true, the hint is not updated for this
        // change.
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }

        Logger.info(TAG,
                ratingBar.getNumStars() + "---" + rating + "---" + fromUser);
        updateRemindText(rating);
    }

    private void updateRemindText(float rating)
    {
        String[] ratingLevels = getResources().getStringArray(R.array.md_rating_level);

        // The rating is truncated to whole stars. 0 shows the prompt, 1 to 5 pick entries 0 to 4
        // of the level array, and anything higher uses the last entry. Example: 2.5 becomes 2 and
        // shows entry 1; 0.5 becomes 0 and shows the prompt.
        switch ((int) rating)
        {
            case 0:
                mTVRemind.setText(getResources().getString(R.string.md_rating_hint));
                break;
            case 1:
                mTVRemind.setText(ratingLevels[0]);
                break;
            case 2:
                mTVRemind.setText(ratingLevels[1]);
                break;
            case 3:
                mTVRemind.setText(ratingLevels[2]);
                break;
            case 4:
                mTVRemind.setText(ratingLevels[3]);
                break;
            case 5:
                mTVRemind.setText(ratingLevels[4]);
                break;
            default:
                mTVRemind.setText(ratingLevels[4]);
                break;
        }
    }

    private void updateContentCount(int c)
    {
        // Builds the label as the current count in a resource colour followed by a grey "/500".
        String htmlString = "<font color='" + getString(R.string.md_rating_content_num_color)
                + "' font-size:14sp>" + c +
                "</font><font color='#999999' font-size:14sp>/500</font>";
        mTVContentNum.setText(Html.fromHtml(htmlString));
    }

    private void commitComment(String content) {
        if (CommonMethod.checkThrottle(500L)) {
            return;
        }

        // The event is reported before validation, so it is recorded even when a later check
        // rejects the submit.
        CommonMethod.reportEvent(this, "forum_comment_confirm");

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(getResources().getString(R.string.http_error_no_network));
            return;
        }

        if (mHandler == null
                || TextUtils.isEmpty(mBookUrlId)
                || TextUtils.isEmpty(mType)) {
            ToastUtil.show(getResources().getString(R.string.md_data_error));
            return;
        }

        // Ratings below one whole star, such as 0.5, truncate to 0 and are rejected.
        if ((int) mRB.getRating() == 0) {
            ToastUtil.show(getResources().getString(R.string.md_rating_not_zero));
            return;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getResources().getString(R.string.md_rating_content_empty));
            return;
        }

        // Not being logged in, or an auto-register value of 1, stops the submit with a toast and
        // opens LoginActivity.
        if (!CommonMethod.isLogin()
                || CommonMethod.getAutoRegisterValue() == 1) {
            ToastUtil.show(getResources().getString(R.string.md_unlogin_not_allow_subject_message));
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        // The cast applies before the multiplication, so the score is twice the whole-star count:
        // 3.5 stars becomes 3, which gives 6.
        int score = ((int) mRB.getRating() * 2);
        // The result arrives in mHandler, which finishes the activity on status 1.
        BookApi.postCommentScore(mBookUrlId, score, "", content, mType, "", mHandler);
    }
}
