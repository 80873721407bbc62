/*
 * Shows one book comment together with its replies. loadData fetches the first page of replies
 * along with the comment and its book, fills the header views and builds a paged list, and
 * onLoadMore appends later pages while currentPage and pageCount track progress. Replies go
 * through InputDialogFragment: onCommentSubmit posts the text, then at once inserts a local copy
 * at the top of the list and raises the counters without waiting for the server. Liking updates
 * the icon and count locally before the request is sent. canComment gates replies and likes on a
 * throttle, the network, the loaded comment and the login state, and bookComment, set on load, is
 * shared by all these paths.
 */
package com.alretec.reader.bookcomment.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookcomment.adapter.BookCommentToUserAdapter;
import com.alretec.reader.bookcomment.dialog.InputDialogFragment;
import com.alretec.reader.bookcomment.entities.BookCommentEntity;
import com.alretec.reader.bookcomment.entities.BookCommentToUserEntity;
import com.alretec.reader.bookcomment.entities.response.BookCommentToUserResponse;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.StateLayout.LoadState;
import com.alretec.reader.views.draweetext.DraweeTextRenderer;
import com.alretec.reader.views.draweetext.DraweeTextView;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;
import com.km.easyhttp.callback.ResponseCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookCommentToUserActivity extends BaseTitleActivity
        implements InputDialogFragment.OnCommentSubmitListener, BookCommentToUserAdapter.CommentToUserClickListener,
        LoadMoreRecycerView.OnLoadMoreListener {
    private static final String LOG_TAG = "BookCommentToUserActivity";

    @BindView(R.id.activity_book_comment_show_layout)
    LinearLayout mLLInfoShowLayout;

    @BindView(R.id.ll_header_view_layout)
    LinearLayout mLLHeaderViewLayout;

    @BindView(R.id.iv_reader_portrait)
    Base2345ImageView mUserHeadPhoto;

    @BindView(R.id.tv_reader_is_author)
    TextView mTVIsAuthor;

    @BindView(R.id.tv_reader_name)
    TextView mTVCommenterName;

    @BindView(R.id.tv_is_vip)
    TextView mTVIsVip;

    @BindView(R.id.iv_hot_comment)
    ImageView mIVIsHotComment;

    @BindView(R.id.tv_reader_honor_title)
    TextView mTVVipLevel;

    @BindView(R.id.tv_reader_honor_title_image)
    TextView mTVHonourTitle;

    @BindView(R.id.tv_comment_time)
    TextView mTVTime;

    @BindView(R.id.tv_comment_content)
    DraweeTextView mTVCommentContent;

    @BindView(R.id.ll_book_comment_layout)
    LinearLayout mLLCommentLayout;

    @BindView(R.id.iv_book_comment_cover)
    Base2345ImageView mBookCover;

    @BindView(R.id.tv_book_comment_num)
    TextView mTVBookCommentNum;

    @BindView(R.id.tv_book_commemt_arrow)
    TextView mTVArrow;

    @BindView(R.id.tv_book_comment_to_user_num)
    TextView mTVToUserCommentNum;

    @BindView(R.id.book_comment_list)
    LoadMoreRecycerView mViewBookCommentList;

    @BindView(R.id.ll_no_comment_layout)
    LinearLayout mLLNoCommentLayout;

    @BindView(R.id.ll_show_input_pop)
    LinearLayout mLLShowInputPop;

    @BindView(R.id.iv_reader_comment)
    ImageView mIVReaderComment;

    @BindView(R.id.tv_reader_comment_num)
    TextView mTVCommentNum;

    @BindView(R.id.rl_reader_support_bar)
    RelativeLayout mRLShowSupportPop;

    @BindView(R.id.iv_reader_support)
    ImageView mIVReaderSupport;

    @BindView(R.id.iv_reader_support_anim)
    ImageView mIVReaderSupportThumbUpAnimation;

    @BindView(R.id.tv_reader_support_num)
    TextView mTVCommentSupportNum;
    /**
     * Replaced in onCreate by the type extra and passed unchanged to every request; the value "3"
     * gives an empty title.
     */
    private String type = "0";
    private final String defaultType = "3";
    /**
     * Only when this is true does bindCommentInfo show the book row with its cover and comment
     * total.
     */
    private boolean fromUserGeneralInfo = false;

    /**
     * Set from a successful first load and read by the like and reply paths; canComment refuses
     * while it is null.
     */
    private BookCommentEntity.CommentToBook bookComment;

    private BookCommentToUserAdapter commentAdapter;

    /**
     * commentId and typeId come from the launch intent and, together with type, key both the reply
     * fetches and the posted reply.
     */
    private String commentId;
    private String typeId;
    /**
     * Name of the reply being answered: set by onCommentClick, cleared when the dialog opens with
     * no prompt, and sent along with the posted reply.
     */
    private String replyToUserName;

    /**
     * currentPage is the last page merged into the adapter and is 0 before the first load;
     * pageCount is the total the first response reported, and it stays 0 if that response had no
     * reply block.
     */
    private int currentPage = 0;
    private int pageCount = 0;

    /**
     * Every reply this user posted on this screen, created lazily; the whole list is handed to the
     * adapter on each new post.
     */
    private List<BookCommentToUserEntity.CommentToUser> localComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are stored before super.onCreate, so they are already set if the base class
        // calls back into createContentView, loadData or getTitle2 during that call. A missing
        // type or typeId extra leaves the field null.
        Intent intent = getIntent();
        fromUserGeneralInfo = intent.getBooleanExtra("is_from_user_general_info", false);
        commentId = intent.getStringExtra("comment_id");
        type = intent.getStringExtra("type");
        typeId = intent.getStringExtra("type_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent and bound by ButterKnife before it is returned, so every
        // @BindView field is ready once the base class receives the view.
        View parent = LayoutInflater.from(this).inflate(R.layout.act_book_comment_to_user, null);
        ButterKnife.bind(this, parent);
        return parent;
    }

    @Override
    protected void setLoadingState(LoadState loadingState) {
        // The adapter is created once, on the first SUCCEED; loadData calls this before
        // commentAdapter.setData, and that order is what keeps the adapter non-null there.
        if (loadingState == LoadState.SUCCEED && commentAdapter == null) {
            commentAdapter = new BookCommentToUserAdapter(this);
            commentAdapter.setClickListener(this);
        }
        super.setLoadingState(loadingState);
    }

    @Override
    protected void loadData() {
        // Always requests page 1; a response counts as an error unless it carries data, status 1
        // and a comment.
        BookApi.fetchCommentReplies(type, commentId, typeId, 1, new JsonResponseCallback<BookCommentToUserResponse>() {
            @Override
            public void onSuccess(BookCommentToUserResponse bookCommentToUserResponse) {
                if (bookCommentToUserResponse == null || bookCommentToUserResponse.getData() == null ||
                        bookCommentToUserResponse.getStatus() != 1) {
                    setLoadingState(LoadState.ERROR);
                    return;
                }

                BookCommentToUserEntity result = bookCommentToUserResponse.getData();
                BookCommentEntity.CommentToBook comment = result.getComment();
                BookCommentToUserEntity.Book book = result.getBook();

                if (comment == null) {
                    setLoadingState(LoadState.ERROR);
                    return;
                }
                BookCommentToUserEntity.CommentToUserDatas datas = result.getReplies();
                // bookComment must be set before SUCCEED and showComments, because the header
                // binding and the later like and reply handlers all read it.
                bookComment = comment;
                setLoadingState(LoadState.SUCCEED);
                if (datas != null) {
                    List<BookCommentToUserEntity.CommentToUser> beanList = datas.getList();
                    // If the response has no reply block, pageCount keeps its previous value and
                    // the adapter gets no data.
                    pageCount = datas.getPageCount();
                    commentAdapter.setData(beanList);
                }

                showComments(comment, book, datas);
                // currentPage is set only after the list is built, so a load-more triggered from
                // the first page asks for page 2.
                currentPage = 1;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setLoadingState(LoadState.ERROR);
            }
        });
    }

    @Override
    public void onLoadMore() {

        // Worked case: pageCount is 3 after the first load, so the next calls fetch page 2 and
        // then page 3 and currentPage rises to 3; the call after that makes no request and sets
        // state 1. State 1 is also set below for a rejected or empty page, 0 after an append, and
        // 2 on a network failure.
        if (currentPage >= pageCount) {
            mViewBookCommentList.setLoadState(1);
        } else {
            BookApi.fetchCommentReplies(type, commentId, typeId, currentPage + 1,
                    new JsonResponseCallback<BookCommentToUserResponse>() {
                        @Override
                        public void onSuccess(BookCommentToUserResponse response) {
                            if (response == null || response.getStatus() != 1) {
                                mViewBookCommentList.setLoadState(1);
                                return;
                            }

                            BookCommentToUserEntity userEntity = response.getData();
                            if (userEntity != null && userEntity.getReplies() != null) {
                                List<BookCommentToUserEntity.CommentToUser> userList = userEntity.getReplies().getList();
                                if (userList == null || userList.size() == 0) {
                                    mViewBookCommentList.setLoadState(1);
                                } else {
                                    commentAdapter.addDataAtEnd(userList);
                                    mViewBookCommentList.setLoadState(0);
                                    // currentPage moves only on a non-empty page, so after a
                                    // failure or an empty page the same page number is requested
                                    // on the next call.
                                    currentPage++;
                                }
                            } else {
                                mViewBookCommentList.setLoadState(1);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            mViewBookCommentList.setLoadState(2);
                        }
                    });
        }
    }

    @Override
    protected String getTitle2() {
        // Type "3" gets an empty title; every other value, including null from a missing extra,
        // uses the comment-to-book text.
        if ("3".equals(type)) {
            return "";
        }
        return this.getResources().getString(R.string.comment_to_book_text);
    }

    @Override
    public void onCommentClick(View view, BookCommentToUserEntity.CommentToUser commentToUser) {
        // Stored before the dialog opens, so onCommentSubmit sends the reply addressed to this
        // user; the prompt joins the dialog text and the name.
        replyToUserName = commentToUser.getUserName();
        showInputDialog(this.getResources().getString(R.string.input_dialog_text) + replyToUserName);
    }

    @Override
    public void onCommentSubmit(InputDialogFragment dialog, String content) {
        // canComment also applies the 500 ms throttle, so a repeat submit inside that window is
        // dropped silently.
        if (!this.canComment()) {
            return;
        }

        // Length is checked on the raw string: 4 or 501 characters are rejected, the dialog is
        // dismissed and the 5-500 toast is shown, while 5 and 500 characters are accepted.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("");
        } else if (content.length() < 5 || content.length() > 500) {

            if (dialog != null) {
                dialog.dismiss();
            }

            ToastUtil.show("评论内容长度为5-500字");
        } else {
            // The reply is posted and then shown locally straight away; CommitCommentHandler keeps
            // only weak references, dismisses the dialog on a status-1 response and toasts the
            // server message on any other status.
            BookApi.postCommentScore(typeId, -1, commentId, content, type, replyToUserName, new CommitCommentHandler(this, dialog));
            // The local copy uses replyToUserName as it stands now, the same value that was just
            // sent.
            this.addLocalComment(content, replyToUserName);
            ToastUtil.show(R.string.input_dialog_submit_success);
            dialog.dismiss();
        }
    }


    @OnClick({R.id.ll_book_comment_layout, R.id.iv_book_comment_cover, R.id.tv_book_comment_num, R.id
            .tv_book_commemt_arrow})
    public void goBookCommentActivity() {
        // A second tap within 500 ms of the last throttled action is ignored.
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        Intent intent = new Intent(this, BookCommentActivity.class);
        intent.putExtra("detail_book_url_id", typeId);
        intent.putExtra("type", type);
        // This screen finishes before the comment list starts, so going back from there does not
        // return here; the list receives typeId under the detail_book_url_id key, plus the same
        // type.
        finish();
        this.startActivity(intent);
    }

    @OnClick({R.id.ll_show_input_pop, R.id.iv_reader_comment, R.id.tv_reader_comment_num})
    public void showCommentInputDialog() {
        // An empty prompt also clears replyToUserName inside showInputDialog, so a reply started
        // from the bottom bar is addressed to the comment and not to an earlier reply target.
        this.showInputDialog("");
    }


    @OnClick({R.id.rl_reader_support_bar, R.id.iv_reader_support, R.id.tv_reader_support_num})
    public void commitSupport() {
        if (this.canComment()) {
            submitSupport();
        }
    }

    // 显示评论内容 若无评论 则显示空提示
    private void showComments(BookCommentEntity.CommentToBook bookComment,
                              BookCommentToUserEntity.Book book, BookCommentToUserEntity.CommentToUserDatas datas) {
        // The list becomes the only child of mLLInfoShowLayout, whatever it held before; the
        // header is then attached to the list itself, so the comment header scrolls together with
        // the replies.
        mLLInfoShowLayout.removeAllViews();

        if (bookComment == null) {
            this.setLoadingState(LoadState.ERROR);
            return;
        }

        mLLInfoShowLayout.addView(mViewBookCommentList);
        mViewBookCommentList.setAdapter(commentAdapter);
        // The adapter keeps a link to the adapter the list reports through getRealAdapter;
        // addLocalComment repeats this same pairing when it rebuilds the list.
        commentAdapter.setLinkedAdapter(mViewBookCommentList.getRealAdapter());

        mViewBookCommentList.setHeaderEnable(true);
        mViewBookCommentList.addHeaderView(mLLHeaderViewLayout);


        bindCommentInfo(bookComment, book);
        bindSupportInfo(bookComment);

        // With no replies, the empty hint shows, both counts read 0, and load-more is turned off
        // with its scroll listeners removed. Otherwise the server total fills both counters, and
        // load-more is enabled only when pageCount is above 1; a single page gets load state 1 at
        // once.
        if (datas == null || datas.getList() == null || datas.getList().isEmpty()) {
            mTVToUserCommentNum.setText("");
            mTVCommentNum.setText("0");
            mLLNoCommentLayout.setVisibility(View.VISIBLE);
            mViewBookCommentList.setAutoLoadMoreEnable(false);
            mViewBookCommentList.clearOnScrollListeners();
        } else {
            mLLNoCommentLayout.setVisibility(View.GONE);
            mTVToUserCommentNum.setText("" + datas.getTotal() + "");
            mTVCommentNum.setText("" + datas.getTotal());
            mViewBookCommentList.addItemDecoration(new DividerDecoration(this,
                    1, false, false, 1));
            mViewBookCommentList.setItemAnimator(null);
            if (pageCount <= 1) {
                mViewBookCommentList.setLoadState(1);
            } else {
                mViewBookCommentList.setAutoLoadMoreEnable(true);
                mViewBookCommentList.setOnLoadMoreListener(this);
            }
        }
    }

    private void bindCommentInfo(BookCommentEntity.CommentToBook bookComment, BookCommentToUserEntity.Book book) {
        // The avatar is set first, and the VIP and hot badges then follow the comment flags
        // directly.
        mUserHeadPhoto.setImageURI(bookComment.getUserAvatar());

        if (bookComment.isVip()) {
            mTVIsVip.setVisibility(View.VISIBLE);
        } else {
            mTVIsVip.setVisibility(View.GONE);
        }

        if (bookComment.isHot()) {
            mIVIsHotComment.setVisibility(View.VISIBLE);
        } else {
            mIVIsHotComment.setVisibility(View.GONE);
        }

        // The book row appears only when the user-info flag is set and the response had a book;
        // with the flag set but no book, the row keeps whatever visibility the layout gives it.
        if (fromUserGeneralInfo) {
            if (book != null) {
                mLLCommentLayout.setVisibility(View.VISIBLE);
                mBookCover.setImageURI(book.getBookCoverUrl());
                mTVBookCommentNum.setText("(" + book.getCommentTotal() + ")");
            }

        } else {
            mLLCommentLayout.setVisibility(View.GONE);
        }

        // mTVVipLevel is hidden in every case here.
        mTVVipLevel.setVisibility(View.GONE);

        String honourTitleId = bookComment.getHonourTitleId();
        // Honour ids "1" to "4" each pick a background for the title view; any other non-empty id,
        // and an empty one, hide it.
        if (!TextUtils.isEmpty(honourTitleId)) {
            mTVHonourTitle.setVisibility(View.VISIBLE);
            if (honourTitleId.equals("1")) {
                mTVHonourTitle.setBackgroundResource(R.drawable.bg_book_get_partner);
            } else if (honourTitleId.equals("2")) {
                mTVHonourTitle.setBackgroundResource(R.drawable.bg_book_get_constancy);
            } else if (honourTitleId.equals("3")) {
                mTVHonourTitle.setBackgroundResource(R.drawable.bg_book_all_reader);
            } else if(honourTitleId.equals("4")) {
                mTVHonourTitle.setBackgroundResource(R.drawable.bg_honour_title_sagittarius);
            }else{
                mTVHonourTitle.setVisibility(View.GONE);
            }

        } else {
            mTVHonourTitle.setVisibility(View.GONE);
        }

        mTVCommenterName.setText(bookComment.getUserName());
        // VIP commenters get the notify text colour, and everyone else gets red.
        if (bookComment.isVip()) {
            mTVCommenterName.setTextColor(this.getResources().getColor(R.color.notify_text_color));
        } else {
            mTVCommenterName.setTextColor(this.getResources().getColor(R.color.red));
        }

        SimpleDateFormat format = new SimpleDateFormat("");
        // Comment time is stored in seconds; the 1000L factor makes the product a long
        // milliseconds value, so 1500 seconds becomes 1,500,000 ms.
        String time = format.format(new Date(bookComment.getCommentTime() * 1000L));
        mTVTime.setText(time);

        // Newlines become spaces, so a comment written on two lines renders as one run of text.
        String commentContent = bookComment.getCommentContent().replace("\n", " ");

        DraweeTextRenderer.render(mTVCommentContent, commentContent);

    }

    public void bindSupportInfo(BookCommentEntity.CommentToBook bookComment) {
        // The count and the selected state of the like icon come from the comment as loaded;
        // setSupported keeps both in step after a local like.
        mTVCommentSupportNum.setText("" + bookComment.getLikedCount());
        mIVReaderSupport.setSelected(bookComment.isLiked());
    }

    private void showInputDialog(String content) {
        // Gated by canComment, so an offline, logged-out or throttled tap opens no dialog.
        if (this.canComment()) {
            if (TextUtils.isEmpty(content)) {
                content = "";
                replyToUserName = "";
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Any dialog already under the same tag is removed in the same transaction that shows
            // the new one, so at most one input dialog is attached; show commits that transaction.
            Fragment prevDialog = getFragmentManager().findFragmentByTag("InputDialogFragment");
            if (prevDialog != null) {
                fragmentTransaction.remove(prevDialog);
            }

            DialogFragment newDialog = InputDialogFragment.newInstance(content);
            newDialog.show(fragmentTransaction, "InputDialogFragment");
        }
    }

    // 提交点赞信息
    private void submitSupport() {
        // A like is refused when either the icon or the comment already says liked; the user gets
        // a toast and a shake instead of another request.
        if (mIVReaderSupport.isSelected() || bookComment.isLiked()) {
            ToastUtil.show(this.getResources().getString(R.string.had_support));
            shakeSupportIcon();
        } else {
            // The icon, count and animation change before the request is sent; the callbacks only
            // log, so the local values stand whatever the server answers.
            setSupported(true);

            BookApi.setCommentLike(true, bookComment.getId(), type, typeId, new JsonResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Logger.info(LOG_TAG, "commitSupport onSuccess");
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Logger.info(LOG_TAG, "commitSupport onFailure");
                }
            });
        }
    }

    public void setSupported(boolean isSupported) {
        // Example: a likedCount of 7 with true gives 8 and plays the animation, while false would
        // give 6 without it.
        bookComment.setLiked(isSupported);
        mIVReaderSupport.setSelected(isSupported);
        if (isSupported) {
            this.playSupportAnimation();
            bookComment.setLikedCount(bookComment.getLikedCount() + 1);
        } else {
            bookComment.setLikedCount(bookComment.getLikedCount() - 1);
        }
        mTVCommentSupportNum.setText(String.valueOf(bookComment.getLikedCount()));
    }

    // 点赞动画
    public void playSupportAnimation() {
        // The enlarged copy scales from 1 to 2.5 while it fades from opaque to clear, all three
        // animations running together over 400 ms.
        mIVReaderSupport.setSelected(true);
        mIVReaderSupportThumbUpAnimation.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIVReaderSupportThumbUpAnimation, "scaleX", 1.0f, 2.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIVReaderSupportThumbUpAnimation, "scaleY", 1.0f, 2.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mIVReaderSupportThumbUpAnimation, "alpha", 1.0f, 0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.setDuration(400);
        animSet.play(scaleX).with(scaleY).with(alpha);
        animSet.start();
        // Although it is attached after start, the listener still catches the end, which comes 400
        // ms later, and hides the copy again.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIVReaderSupportThumbUpAnimation.setVisibility(View.GONE);
            }
        });
    }

    private void shakeSupportIcon() {
        // CycleInterpolator(3) follows a sine wave of three full cycles, so translationX swings
        // between +5 and -5 three times within 400 ms and finishes back at 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mIVReaderSupport, "translationX", 0f, 5f);
        animator.setInterpolator(new CycleInterpolator(3f));
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Static, and holding only weak references, so a pending request does not keep the activity or
     * the dialog in memory; a cleared dialog reference just means nothing is dismissed.
     */
    public static final class CommitCommentHandler extends ResponseCallback<String> {
        private WeakReference<Activity> activityRef;
        private WeakReference<DialogFragment> dialogRef;

        public CommitCommentHandler(Activity context) {
            this.activityRef = new WeakReference<Activity>(context);
        }

        public CommitCommentHandler(Activity context, DialogFragment dialog) {
            this.activityRef = new WeakReference<Activity>(context);
            this.dialogRef = new WeakReference<DialogFragment>(dialog);
        }

        @Override
        public void onSuccess(String responseBody) {
            Logger.info(LOG_TAG, "CommitCommentHandler onSuccess");
            // An empty body is ignored; otherwise the body is parsed as a BaseResponse, and status
            // 1 counts as success.
            if (!TextUtils.isEmpty(responseBody)) {
                BaseResponse result = MainApplication.getGson().fromJson(responseBody, BaseResponse.class);
                if (result.getStatus() == 1) {
                    DialogFragment dialog = dialogRef.get();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    String errorMsg = result.getMessage();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtil.show(errorMsg);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A failure is only logged; the reply already shown locally stays in the list.
            Logger.info(LOG_TAG, "CommitCommentHandler onFailure");
        }
    }

    // 添加本地评论
    private void addLocalComment(String content, String replyToName) {
        // The new reply's fields come from the signed-in user through CommonMethod, and its time
        // is in seconds, the same unit bindCommentInfo multiplies by 1000 for the main comment.
        if (localComments == null) {
            localComments = new ArrayList<BookCommentToUserEntity.CommentToUser>();
        }

        BookCommentToUserEntity.CommentToUser comment = new BookCommentToUserEntity.CommentToUser();
        comment.setPassid(CommonMethod.getPassid());
        comment.setVip(CommonMethod.isVip());
        comment.setUserAvatar(CommonMethod.getPhoto());
        comment.setUserName(CommonMethod.getNickname());
        comment.setReplyTo(replyToName);
        comment.setCommentContent(content);
        comment.setCommentTime(System.currentTimeMillis() / 1000);

        localComments.add(comment);

        // Without an adapter the first load never succeeded, so only the list of local replies is
        // updated.
        if (commentAdapter == null) {
            return;
        }
        // An empty list means showComments set up the empty state, so the list is built here the
        // same way, with the counters reset to 0, before the local replies go to the top.
        if (commentAdapter.getDisplayList().isEmpty()) {   // 回复前无评论
            mTVBookCommentNum.setText("(0)");
            mTVToUserCommentNum.setText("");
            mTVCommentNum.setText("0");
            if (mLLNoCommentLayout.getVisibility() == View.VISIBLE) {   // 先隐藏提示
                mLLNoCommentLayout.setVisibility(View.GONE);
            }
            mLLInfoShowLayout.removeAllViews();
            mLLInfoShowLayout.addView(mViewBookCommentList);
            mViewBookCommentList.addItemDecoration(new DividerDecoration(this,
                    1, false, false, 1));
            mViewBookCommentList.setItemAnimator(null);
            mViewBookCommentList.setAdapter(commentAdapter);
            commentAdapter.setLinkedAdapter(mViewBookCommentList.getRealAdapter());
            commentAdapter.addReplyToHead(localComments);

            mViewBookCommentList.setHeaderEnable(true);
            mViewBookCommentList.addHeaderView(mLLHeaderViewLayout);
        } else { // 回复前有评论
            // With replies already present, the local ones go to the head and the load state is
            // set to 0, then to 1 for a single page; otherwise load-more is re-enabled.
            commentAdapter.addReplyToHead(localComments);
            mViewBookCommentList.setLoadState(0);
            if (pageCount <= 1) {
                mViewBookCommentList.setLoadState(1);
            } else {
                mViewBookCommentList.setAutoLoadMoreEnable(true);
                mViewBookCommentList.setOnLoadMoreListener(this);
            }
        }

        // The new count is the shown total plus one, so "12" becomes 13 in all three counters; in
        // the empty branch the text was just set to "0", which gives 1.
        updateCommentCount(Integer.valueOf(mTVCommentNum.getText().toString()) + 1);
    }

    // 更新评论数
    private void updateCommentCount(int count) {
        // Writes the same number in three places, with the book-row count in parentheses, such as
        // (13).
        mTVBookCommentNum.setText("(" + count + ")");
        mTVToUserCommentNum.setText("" + count + "");
        mTVCommentNum.setText("" + count);
    }

    private boolean canComment() {
        // Checks run in order and stop at the first that fails: the throttle, then the network,
        // then a loaded comment with an id plus a typeId, then the login state.
        boolean canComment = false;
        // 防止一短期内多次点击
        if (CommonMethod.checkThrottle(500)) {
            return canComment;
        }

        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(this.getResources().getString(R.string.network_unavailable));
        } else if (bookComment == null || TextUtils.isEmpty(bookComment.getId()) ||
                TextUtils.isEmpty(typeId)) {
            // do nothing
        } else if (!CommonMethod.isLogin() || (CommonMethod.isLogin() && CommonMethod.getAutoRegisterValue() == 1)) {
            // A user who is not logged in, or who is logged in with an auto-register value of 1,
            // is told to log in and sent to LoginActivity; the action itself returns false and is
            // not retried.
            ToastUtil.show(this.getResources().getString(R.string.login_to_make_comment));
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            canComment = true;
        }

        return canComment;
    }

    @OnClick(R.id.iv_reader_portrait)
    public void onClickHeadPhoto(View v) {
        if (bookComment == null) {
            return;
        }
    }
}
