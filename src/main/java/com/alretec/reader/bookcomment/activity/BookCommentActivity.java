/*
 * Shows a book's header (cover, name, author, score and follow state) above a paged list of reader
 * comments, and routes taps to liking, following, opening details or writing a rating. loadData
 * fetches page 1, stores the page count and the book, and renderBookAndComments rebuilds the
 * content. It either attaches the header to the comment list or shows the header above an
 * empty-state block. onLoadMore then fetches later pages using mCurrentPage and mPageCount. User
 * actions go through checkActionAllowed, which needs mBook, so follow, like and comment-detail
 * taps do nothing until the first page has succeeded.
 */
package com.alretec.reader.bookcomment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.bookcomment.adapter.BookCommentAdapter;
import com.alretec.reader.bookcomment.entities.BookCommentEntity;
import com.alretec.reader.bookcomment.entities.response.BookCommentResponse;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.List;

/**
 * @brief  Book comment
 */
public class BookCommentActivity extends BaseTitleActivity
        implements BookCommentAdapter.CommentClickListener,
        LoadMoreRecycerView.OnLoadMoreListener
{
    private static final String TAG = "BookCommentActivity";

    // Type of bookcomment
    private String mType = "0";

    /**
     * Null until the first page loads; checkActionAllowed rejects actions while it is null, which
     * guarantees a non-null mBook in followBook, commitFollow and goCommentDetail.
     */
    private BookCommentEntity.Book mBook;
    /**
     * Intent extra sent with comment-list, like and rating requests and to the detail screen;
     * follow and comment-detail calls use mBook.getId() instead.
     */
    private String mBookUrlId;

    /**
     * Follow state requested by the call in flight; set in followBook and read back in the
     * callback to choose which button appearance and is_follow value to apply.
     */
    private boolean mIsFollowing;

    private BookCommentAdapter mAdapter;

    /**
     * Last page appended: 0 before loading, 1 after the first page, then raised by one only when a
     * later page brings at least one comment. With mPageCount 3, pages 2 and 3 load, and the next
     * call stops because 3 >= 3.
     */
    private int mCurrentPage = 0;
    private int mPageCount = 0;

    /**
     * Right title-bar button that opens the rating screen; hidden until bindBookInfo shows it and
     * hidden again on a load error.
     */
    ImageButton mBtnRight;

    @BindView(R.id.fragment_book_comment_linear_layout_info_show_layout)
    LinearLayout mLLInfoShowLayout;

    /**
     * The header, list and empty-state layouts are re-added to mLLInfoShowLayout by
     * renderBookAndComments in an order that depends on whether comments exist.
     */
    @BindView(R.id.fragment_book_comment_linear_layout_header_view)
    LinearLayout mLLHeaderViewLayout;

    @BindView(R.id.fragment_book_comment_imageview_cover)
    Base2345ImageView mBookCover;

    @BindView(R.id.fragment_book_comment_isvip)
    ImageView mIVBookIsVIP;

    @BindView(R.id.fragment_book_comment_textview_bookname_header)
    TextView mTVBookName;

    @BindView(R.id.fragment_book_comment_book_auth)
    TextView mTVBookAuthor;

    @BindView(R.id.fragment_book_comment_score)
    TextView mTVBookScore;

    @BindView(R.id.fragment_book_comment_follow)
    Button mBTFollow;

    @BindView(R.id.fragment_book_comment_commentnum)
    TextView mTVBookCommentNum;

    @BindView(R.id.fragment_book_comment_book_comment)
    Button mBTBookRating;

    @BindView(R.id.fragment_book_comment_list)
    LoadMoreRecycerView mViewBookCommentList;

    @BindView(R.id.fragment_book_comment_linear_layout_no_comment_layout)
    LinearLayout mLLNoCommentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extras are read before super.onCreate so they are already set for anything the base
        // class runs during its own onCreate. A missing "type" extra leaves mType null rather than
        // "0".
        Intent intent = getIntent();
        mBookUrlId = intent.getStringExtra("detail_book_url_id");
        mType = intent.getStringExtra("type");

        super.onCreate(savedInstanceState);

        // Created here but attached to the list only when the first page has comments.
        mAdapter = new BookCommentAdapter(this);
        mAdapter.setClickListener(this);

        mBtnRight = titleBar.getIBtnRight();
        // Stays gone until book info is bound; its click runs the same checks as the in-page
        // rating button.
        mBtnRight.setVisibility(View.GONE);
        mBtnRight.setBackgroundResource(R.mipmap.book_comment_rate);
        mBtnRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBookCommentRating();
            }
        });
    }

    @Override
    protected View createContentView()
    {
        // Inflated without a parent; the binder fills the @BindView fields from this root, so
        // those fields are usable only after createContentView has run.
        View rootView = LayoutInflater.from(this).inflate(R.layout.fragment_book_comment, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void setLoadingState(StateLayout.LoadState state)
    {
        super.setLoadingState(state);
        // Hides the rating button again on error, since bindBookInfo may have shown it during an
        // earlier load.
        if (state == StateLayout.LoadState.ERROR) {
            titleBar.getIBtnRight().setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData()
    {
        // Always requests page 1; later pages come from onLoadMore.
        BookApi.fetchCommentList(mType, mBookUrlId, 1,
                new JsonResponseCallback<BookCommentResponse>()
                {
                    @Override
                    public void onSuccess(BookCommentResponse result)
                    {
                        handleFirstPageResponse(
                                (BookCommentResponse) result);
                    }

                    public void handleFirstPageResponse(BookCommentResponse response)
                    {
                        // A status other than 1, a missing body or a missing book all show the
                        // error state instead of an empty page.
                        if (response == null || response.getStatus() != 1)
                        {
                            setLoadingState(StateLayout.LoadState.ERROR);
                            return;
                        }

                        BookCommentEntity entity = response.getData();
                        if (entity == null || entity.getBook() == null)
                        {
                            setLoadingState(StateLayout.LoadState.ERROR);
                            return;
                        }

                        final BookCommentEntity.Book book = entity.getBook();
                        final BookCommentEntity.CommentToBookDatas returnList = entity.getComments();

                        // Success is set before rendering, so the content shows even when the
                        // comment block is absent.
                        setLoadingState(StateLayout.LoadState.SUCCEED);

                        // mPageCount changes only when a comment block came back. Otherwise it
                        // keeps its previous value, 0 on the first load, which
                        // renderBookAndComments treats as a single page.
                        if (returnList != null)
                        {
                            List<BookCommentEntity.CommentToBook> comments = returnList.getList();
                            mPageCount = returnList.getPageCount();
                            mAdapter.setComments(comments);
                        }

                        renderBookAndComments(book, returnList);

                        // Set after rendering, so mBook stays null, and user actions stay blocked,
                        // until the header has been drawn.
                        mCurrentPage = 1;
                        mBook = book;
                    }

                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        setLoadingState(StateLayout.LoadState.ERROR);
                    }
                });
    }

    @Override
    public void onLoadMore()
    {
        // Example: with mPageCount 2 and mCurrentPage 2 no request is sent, and the list gets
        // state 1, the same state set below for a bad or empty page.
        if (mCurrentPage >= mPageCount)
        {
            mViewBookCommentList.setLoadState(1);
        } else
        {
            BookApi.fetchCommentList(mType, mBookUrlId, mCurrentPage + 1,
                    new JsonResponseCallback<BookCommentResponse>()
                    {
                        @Override
                        public void onSuccess(BookCommentResponse result)
                        {
                            handleNextPageResponse((BookCommentResponse) result);
                        }

                        public void handleNextPageResponse(BookCommentResponse response)
                        {
                            if (response == null || response.getStatus() != 1) {
                                mViewBookCommentList.setLoadState(1);
                                return;
                            }

                            BookCommentEntity data = response.getData();
                            if (data == null || data.getComments() == null) {
                                mViewBookCommentList.setLoadState(1);
                                return;
                            }

                            List<BookCommentEntity.CommentToBook> datas = data.getComments().getList();
                            // Only a page with comments appends them, sets state 0 and moves
                            // mCurrentPage forward; an empty page ends loading with state 1 and
                            // leaves the counter unchanged.
                            if (datas == null || datas.size() == 0)
                            {
                                mViewBookCommentList.setLoadState(1);
                            } else
                            {
                                mAdapter.addComments(datas);
                                mViewBookCommentList.setLoadState(0);
                                ++mCurrentPage;
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            // A transport failure sets state 2 and leaves mCurrentPage as it was,
                            // so the next load-more asks for the same page.
                            mViewBookCommentList.setLoadState(2);
                        }
                    });
        }
    }

    @Override
    protected String getTitle2()
    {
        return getResources().getString(R.string.md_book_comment_title);
    }

    @Override
    public void onCommentAction(boolean isSpring,
                                BookCommentAdapter.CommentViewHolder holder,
                                View view,
                                BookCommentEntity.CommentToBook comment,
                                int position)
    {
        switch (view.getId())
        {
            // A tap on the like area requires login. Any other view of the row only opens the
            // comment detail, which needs network and a loaded book but no login.
            case R.id.support_layout:
                if (checkActionAllowed(true))
                {
                    commitSupport(isSpring, holder, view, comment, position);
                }
                break;

            default:
                if (checkActionAllowed(false))
                {
                    goCommentDetail(comment);
                }
                break;
        }

    }

    private void renderBookAndComments(
            BookCommentEntity.Book book,
            BookCommentEntity.CommentToBookDatas returnList)
    {
        // Emptied first because the children below are added again on every render.
        mLLInfoShowLayout.removeAllViews();

        if (book == null) {
            setLoadingState(StateLayout.LoadState.ERROR);
            return;
        }

        bindBookInfo(book);

        List<BookCommentEntity.CommentToBook> datas = returnList != null ? returnList.getList() : null;
        // With no comments, the header sits directly in the container, followed by the empty-state
        // block, and the count reads zero.
        if (datas == null || datas.isEmpty())
        {
            mLLInfoShowLayout.addView(mLLHeaderViewLayout);
            mTVBookCommentNum.setText("共0条");
            mLLInfoShowLayout.addView(mLLNoCommentLayout);
            mLLNoCommentLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Shows the server total, which can exceed the number of comments on this first page.
        mTVBookCommentNum.setText("共" + returnList.getTotal() + "条");

        mLLInfoShowLayout.addView(mViewBookCommentList);

        mViewBookCommentList.addItemDecoration(new DividerDecoration(this, 1, false, false, 1));

        mViewBookCommentList.setItemAnimator(null);
        mViewBookCommentList.setAdapter(mAdapter);

        // With comments, the header becomes the list's header view, so it scrolls with the
        // comments.
        mViewBookCommentList.setHeaderEnable(true);
        mViewBookCommentList.addHeaderView(mLLHeaderViewLayout);

        // A page count of 0 or 1 means there is nothing more to fetch, so auto load-more is not
        // enabled and no listener is registered.
        if (mPageCount <= 1)
        {
            mViewBookCommentList.setLoadState(1);
        } else
        {
            mViewBookCommentList.setAutoLoadMoreEnable(true);
            mViewBookCommentList.setOnLoadMoreListener(BookCommentActivity.this);
        }
    }

    public void bindBookInfo(BookCommentEntity.Book book)
    {
        // Shown only once a book has been bound.
        mBtnRight.setVisibility(View.VISIBLE);

        mBookCover.setImageURI(book.getBookCoverUrl());
        mTVBookName.setText(book.getBookName());
        // An empty or null author falls back to a string resource.
        if (TextUtils.isEmpty(book.getBookAuthor()))
        {
            mTVBookAuthor.setText(getResources().getString(R.string.md_book_rack_book_author_unknow));
        } else
        {
            mTVBookAuthor.setText(book.getBookAuthor());
        }

        mTVBookScore.setText("评分:" + book.getBookScore() + "分");
        // Both branches enable the button; the selected state, label and text colour are what mark
        // a followed book.
        if (book.is_follow())
        {
            mBTFollow.setEnabled(true);
            mBTFollow.setText("已关注");
            mBTFollow.setSelected(true);
            mBTFollow.setTextColor(getResources().getColor(R.color.md_white));
        } else
        {
            mBTFollow.setEnabled(true);
            mBTFollow.setText("关注");
            mBTFollow.setSelected(false);
            mBTFollow.setTextColor(getResources().getColor(R.color.md_title_text_color_red));
        }
    }

    /**
     * Opens the detail screen from mBookUrlId and mType without checkActionAllowed, so it works
     * before mBook is loaded.
     */
    @OnClick(R.id.fragment_book_comment_imageview_cover)
    public void goBookDetail()
    {
        CommonMethod.openBookDetailWithType(this, mBookUrlId, mType);
    }

    @OnClick(R.id.fragment_book_comment_follow)
    public void followBook()
    {
        // Requires a loaded mBook and login, which guarantees a non-null mBook below.
        if (!checkActionAllowed(true)) return;

        CommonMethod.reportEvent(this, "bookarea_focus");

        // Requests the opposite of the current is_follow value; the book and the button change
        // only when the server answers with status 1.
        if (!mBook.is_follow())
        {
            mIsFollowing = true;
            commitFollow(true);
        } else
        {
            mIsFollowing = false;
            commitFollow(false);
        }
    }

    private void commitFollow(final boolean isFollow)
    {
        // Sends mBook.getId(), whereas the comment-list and like requests send mBookUrlId.
        BookApi.setCommentFollow(isFollow, mType, mBook.getId(), new JsonResponseCallback<BaseResponse>()
        {
            @Override
            public void onSuccess(BaseResponse result)
            {
                handleFollowResponse((BaseResponse) result);
            }

            public void handleFollowResponse(BaseResponse result)
            {
                Logger.info(TAG, "commitFollow onSuccess");

                // Status 1 applies mIsFollowing to both the button and mBook. Any other status
                // shows the server message if there is one and leaves the state as it was. A null
                // result or a transport failure shows a generic error toast.
                if (result != null)
                {
                    if (result.getStatus() == 1)
                    {
                        if (mIsFollowing)
                        {
                            mBTFollow.setEnabled(true);
                            mBTFollow.setText("已关注");
                            mBook.setIs_follow(true);
                            mBTFollow.setSelected(true);
                            mBTFollow.setTextColor(getResources().getColor(R.color.md_white));
                        } else
                        {
                            mBTFollow.setEnabled(true);
                            mBTFollow.setText("关注");
                            mBook.setIs_follow(false);
                            mBTFollow.setSelected(false);
                            mBTFollow.setTextColor(getResources().getColor(R.color.md_title_text_color_red));
                        }
                    } else
                    {
                        String message = result.getMessage();
                        if (!TextUtils.isEmpty(message)) ToastUtil.show(message);
                    }
                } else
                {
                    ToastUtil.show("服务器开小差了");
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                Logger.info(TAG, "commitFollow onFailure");
                ToastUtil.show("服务器开小差了");
            }
        });
    }

    private void commitSupport(boolean isSpring,
                               final BookCommentAdapter.CommentViewHolder holder,
                               View view,
                               final BookCommentEntity.CommentToBook comment,
                               int position)
    {
        // When isSpring is true, the adapter shows the like at the given position first, then the
        // request is sent; both callbacks only log, so the shown like stays whatever the server
        // answers. When it is false, only a shake animation plays and nothing is sent.
        if (isSpring)
        {
            mAdapter.updateLike(
                    position,
                    true,
                    holder);

            BookApi.setCommentLike(
                    true,
                    comment.getId(),
                    mType,
                    mBookUrlId,
                    new JsonResponseCallback<BaseResponse>()
                    {
                        @Override
                        public void onSuccess(BaseResponse result)
                        {
                            handleSupportResponse((BaseResponse) result);
                        }

                        public void handleSupportResponse(BaseResponse result)
                        {
                            Logger.info(TAG, "commitSupport onSuccess");
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            Logger.info(TAG, "commitSupport onFailure");
                        }
                    });
        } else
        {
            mAdapter.playShakeAnimation(holder);
        }
    }

    private void goCommentDetail(BookCommentEntity.CommentToBook comment)
    {
        // Passes the comment id, the type and the book's own id; checkActionAllowed(false) in
        // onCommentAction has already ensured mBook is set.
        CommonMethod.openUserCommentById(this,
                comment.getId(),
                mType,
                mBook.getId());
    }

    @OnClick(R.id.fragment_book_comment_book_comment)
    public void goBookCommentRating()
    {
        // Needs login, because the rating screen submits a review.
        if (!checkActionAllowed(true)) return;

        CommonMethod.reportEvent(this, "forum_comment");

        // Passes the same two extras this activity was started with, under the keys
        // BookCommentRatingActivity reads.
        Intent intent = new Intent(this, BookCommentRatingActivity.class);
        intent.putExtra("detail_book_url_id",
                mBookUrlId);
        intent.putExtra("type", mType);
        startActivity(intent);
    }

    /**
     * The checks run in order and stop at the first failure: throttle (silent), network (toast),
     * book id and type present (silent). Only when isCheckAutoRegister is true, login comes last:
     * not being logged in, or an auto-register value of 1, shows a toast and opens LoginActivity.
     */
    private boolean checkActionAllowed(boolean isCheckAutoRegister)
    {
        // When CommonMethod.checkThrottle(500L) returns true, the action is dropped without any
        // message.
        if (CommonMethod.checkThrottle(500L))
        {
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable())
        {
            ToastUtil.show(getResources().getString(R.string.http_error_no_network));
            return false;
        }

        if (mBook == null
                || TextUtils.isEmpty(mBook.getId())
                || TextUtils.isEmpty(mType))
        {
            return false;
        }

        if (isCheckAutoRegister && (!CommonMethod.isLogin()
                || CommonMethod.getAutoRegisterValue() == 1))
        {
            ToastUtil.show(getResources().getString(R.string.md_unlogin_not_allow_subject_message));
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }

        return true;
    }
}
