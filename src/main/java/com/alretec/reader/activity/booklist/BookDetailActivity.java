/*
 * Shows the detail page of one book, loads it from the server and lets the user start reading it,
 * put it on the shelf, rate it, read its comments, swap recommendations and share it. The type
 * string ("0", "2" or "4", where "4" is a comic) and the id come from the launching intent in
 * createContentView. loadData fetches the detail, builds currentBook and fills the views through
 * bindBookDetail and bindRecommend. Free reading runs through openFreeRead to a comic opener, a
 * chapter download or a zip package import, and each of these reaches openReader. Shelf downloads
 * move the download button through states 0, 1 and 2, and a per-book shared-preferences flag
 * blocks duplicate downloads.
 */
package com.alretec.reader.activity.booklist;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.activity.BrowserFrgtActivity2;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.adapter.booklist.BookListCommentAdapter;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookcomment.activity.BookCommentActivity;
import com.alretec.reader.bookcomment.activity.BookCommentRatingActivity;
import com.alretec.reader.bookcomment.activity.BookCommentToUserActivity;
import com.alretec.reader.bookcomment.adapter.BookCommentAdapter;
import com.alretec.reader.bookcomment.entities.BookCommentEntity;
import com.alretec.reader.callback2.DialogButtonListener;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.download.BookDownloader;
import com.alretec.reader.download.DownloadBooks;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookDetailEntity;
import com.alretec.reader.entities.Tushu;
import com.alretec.reader.entities.response.BookDetailResponse;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.share.ShareManager;
import com.alretec.reader.share.entity.ShareEntity;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.importer.ImportCallback;
import com.alretec.reader.util.importer.TushuImporter;
import com.alretec.reader.util.importer.ZipImporter;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.TitleBarView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.processor.BlurPostprocessor;
import com.facebook.fresco.util.FrescoUtils;
import com.km.easyhttp.callback.JsonResponseCallback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * Serves as the scroll listener for the page header, the click listener for the comment list and
 * the completion listener for the cover blur. Together these callbacks switch the header between
 * the immersive blurred look and the opaque title bar, and open comment details.
 */
public class BookDetailActivity extends BaseTitleActivity implements ViewTreeObserver.OnScrollChangedListener, BookCommentAdapter.CommentClickListener, BlurPostprocessor.OnProcessCompletedListener {
    private static final String TAG = "BookDetailActivity";
    /**
     * Type string set by setupSlidingPane and compared against "0", "2" and "4" throughout. A
     * value that matches none of them falls into each method's else branch.
     */
    private String bookType;
    /**
     * Kept as the string from the intent. Paths that need a number call Integer.parseInt on it,
     * and most of them turn a NumberFormatException into the error load state.
     */
    private String bookId;
    @BindView(value = R.id.tb_title_bar)
    TitleBarView title_bar;
    @BindView(value = R.id.book_div_header)
    LinearLayout header_info;
    @BindView(value = R.id.nsv_bookinfo)
    NestedScrollView nested_scroll_view;
    @BindView(value = R.id.ib_book_detail_header_blur_exit_btn)
    ImageButton blur_exit_btn;
    @BindView(value = R.id.iv_blur_bg)
    ImageView blur_mask;
    /**
     * Receives the blurred, quarter-size cover loaded in bindBookDetail. onScrollChanged shows it
     * only while the header is on screen.
     */
    @BindView(value = 2131624169)
    SimpleDraweeView blur_view;
    @BindView(value = R.id.ll_blur_bg)
    LinearLayout blur_bg;
    @BindView(value = R.id.free_read)
    TextView free_read;
    @BindView(value = R.id.download_to_shelf)
    TextView download_to_shelf;

    /**
     * The five star images in display order. setScoreStars paints them from index 0 upward.
     */
    @BindViews(value = {R.id.book_stars_1, R.id.book_stars_2, R.id.book_stars_3, R.id.book_stars_4, R.id.book_stars_5})
    ImageView[] bookstars = new ImageView[5];
    @BindView(value = R.id.book_cover)
    Base2345ImageView book_cover;
    @BindView(value = R.id.book_cover_vip)
    ImageView book_vip;
    @BindView(value = R.id.book_title)
    TextView book_title;
    @BindView(value = R.id.score)
    TextView book_score;
    @BindView(value = R.id.status)
    TextView book_status;
    @BindView(value = R.id.author)
    TextView book_author;
    @BindView(value = R.id.classify)
    TextView book_classify;
    @BindView(value = R.id.word_or_price)
    TextView book_word_or_price;
    @BindView(value = R.id.tv_book_latest_chapter)
    TextView mLatestChapter;
    @BindView(value = R.id.ib_share_or_comic_download)
    ImageButton mIBShareOrComicDownload;
    @BindView(value = R.id.rl_description)
    RelativeLayout book_desc_layout;
    @BindView(value = R.id.tv_description)
    TextView book_desc;
    @BindView(value = R.id.ll_desc_expand_margin)
    LinearLayout book_desc_expand_margin;
    @BindView(value = R.id.iv_desc_expand_mask)
    ImageView book_desc_expand_mask;
    @BindView(value = R.id.ll_desc_expand_layout)
    LinearLayout book_desc_expand_layout;
    @BindView(value = R.id.iv_desc_expand_icon)
    ImageView book_desc_expand_icon;
    @BindView(value = R.id.ll_chapterlist_entry)
    LinearLayout chapterlist_entry;
    @BindView(value = R.id.chapterlist_total)
    TextView chapterlist_total;
    @BindView(value = R.id.chapterlist_update_time)
    TextView chapterlist_update_time;
    @BindView(value = R.id.ll_latest_chapter_layout)
    LinearLayout lastest_chapter_layout;
    @BindView(value = R.id.latest_chapter_name)
    TextView lastest_chapter_name;
    @BindView(value = R.id.ll_openvip_entry)
    LinearLayout openvip_entry;
    @BindView(value = R.id.tv_open_vip)
    TextView open_vip_text;
    @BindView(value = R.id.tv_publish_comment)
    TextView publish_comment;
    @BindView(value = R.id.rcv_comment_list)
    RecyclerView comment_list;
    @BindView(value = R.id.tv_more_comment)
    TextView more_comment;
    @BindView(value = R.id.ll_no_comment)
    LinearLayout no_comment_layout;
    @BindView(value = R.id.ll_has_comment)
    LinearLayout has_comment_layout;
    @BindView(value = R.id.ll_read_num)
    LinearLayout read_num_layout;
    @BindView(value = R.id.has_read_num)
    TextView has_read_num;
    @BindView(value = R.id.read_same_time_num)
    TextView read_same_time_num;


    /**
     * First recommendation board. Its four slots are bookLayout, bookCover and bookTitle at
     * matching indices.
     */
    @BindView(value = 2131624499)
    LinearLayout recommend_layout_1;
    @BindView(value = R.id.recommend_title_1)
    TextView recommend_title_1;
    @BindView(value = R.id.more_link_1)
    TextView more_link_1;
    @BindViews(value = {R.id.book_layout_1, R.id.book_layout_2, R.id.book_layout_3, R.id.book_layout_4})
    LinearLayout[] bookLayout = new LinearLayout[4];
    @BindViews(value = {R.id.recommend_book_cover_1, R.id.recommend_book_cover_2, R.id.recommend_book_cover_3, R.id.recommend_book_cover_4})
    Base2345ImageView[] bookCover = new Base2345ImageView[4];
    @BindViews(value = {R.id.recommend_book_title_1, R.id.recommend_book_title_2, R.id.recommend_book_title_3, R.id.recommend_book_title_4})
    TextView[] bookTitle = new TextView[4];
    /**
     * Second recommendation board, laid out the same way through the Part2 arrays.
     */
    @BindView(value = R.id.recommend_layout_part2)
    LinearLayout recommend_layout_part2;
    @BindView(value = R.id.recommend_title_part2)
    TextView recommend_title_part2;
    @BindView(value = R.id.more_link_part2)
    TextView more_link_part2;
    @BindViews(value = {R.id.book_layout_part2_1, R.id.book_layout_part2_2, R.id.book_layout_part2_3, R.id.book_layout_part2_4})
    LinearLayout[] bookLayoutPart2 = new LinearLayout[4];
    @BindViews(value = {R.id.recommend_book_cover_part2_1, R.id.recommend_book_cover_part2_2, R.id.recommend_book_cover_part2_3, R.id.recommend_book_cover_part2_4})
    Base2345ImageView[] bookCoverPart2 = new Base2345ImageView[4];
    @BindViews(value = {R.id.recommend_book_title_part2_1, R.id.recommend_book_title_part2_2, R.id.recommend_book_title_part2_3, R.id.recommend_book_title_part2_4})
    TextView[] bookTitlePart2 = new TextView[4];

    @BindView(value = R.id.copyright)
    TextView book_copyright;

    // 是否从本地数据库获取
    private boolean useLocalCache = true;
    /**
     * Set only after a response passes the checks in loadData. openFreeRead and onCommentAction
     * read it.
     */
    private BookDetailEntity detailEntity;
    /**
     * Book list of the one board that supports swapping. bindRecommend stores a board here only
     * when its more entry has an empty link and it holds more than four books.
     */
    private ArrayList<BookDetailEntity.BoardsBook> recommendList;

    /**
     * Built by fillCurrentBook. openLocalBook and openTushuBook may replace it with the record
     * stored in the local database, and it is null until the detail has loaded.
     */
    private BaseBook currentBook;
    // 描述展开状态
    private boolean descExpanded;
    // 模糊背景处理完成后才响应滚动
    private boolean headerScrolledOut = false;

    private boolean paused = false;

    //推荐要换一换的位置 第一个或第二个
    private int recommendBoardIndex = -1;
    /**
     * Start index in recommendList of the batch now on screen. The value 0 matches the first four
     * books that bindRecommend shows.
     */
    private int recommendOffset = 0;

    /**
     * True when the page was started from a data Uri or with the notify_open extra. In that case
     * every exit path starts MainActivity and re-enables sliding instead of calling goBack.
     */
    private boolean openedFromNotify;
    /**
     * Used by prepareChapterDownload for novel chapters. onBuy and onPayment mean the server asked
     * for a purchase, so they clear useLocalCache and the next openLocalBook skips the stored
     * record.
     */
    DownloadPaymentCallback downloadCallback = new DownloadPaymentCallback() {
        @Override
        public void onDownloadSuccess(String downloadType, Object downloadItem) {
            openReader(currentBook);
            // After the reader opens, a book whose record asks to auto-buy the next chapter and is
            // already in the local database has its book info downloaded again.
            if (currentBook != null && currentBook.getIsAutoBuyNext() != null && currentBook.getIsAutoBuyNext().equals("1") && BookInfoMod.getInstance().isBookInDB(currentBook.getId() + "", "0")) {
                DownloadBooks.getInstance().downLoadBookInfo(currentBook.getId());
            }
        }

        @Override
        public void onDownloadError(int errorCode, String message) {
            UIUtil.removeLoadingView();
            ToastUtil.show("内容获取失败");
        }

        @Override
        public void onBuy(String cost, int bid, int cid, Object extrasData) {
            UIUtil.removeLoadingView();
            ToastUtil.show("数据异常，请重试");
            useLocalCache = false;
        }

        @Override
        public void onPayment(String total, String balance, int difference) {
            UIUtil.removeLoadingView();
            ToastUtil.show("数据异常，请重试");
            useLocalCache = false;
        }
    };

    /**
     * Used by downloadChapterAndOpen for published books that have chapters. It behaves like
     * downloadCallback, except that nothing extra happens after a successful download.
     */
    DownloadPaymentCallback chapterDownloadCallback = new DownloadPaymentCallback() {
        @Override
        public void onDownloadSuccess(String downloadType, Object downloadItem) {
            openReader(currentBook);
        }

        @Override
        public void onDownloadError(int errorCode, String message) {
            UIUtil.removeLoadingView();
            ToastUtil.show("内容获取失败");
        }

        @Override
        public void onBuy(String cost, int bid, int cid, Object extrasData) {
            UIUtil.removeLoadingView();
            ToastUtil.show("数据异常，请重试");
            useLocalCache = false;
        }

        @Override
        public void onPayment(String total, String balance, int difference) {
            UIUtil.removeLoadingView();
            ToastUtil.show("数据异常，请重试");
            useLocalCache = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createContentView() {
        // Must come first: bookType is read a few lines below, and loadData later reads both
        // bookType and bookId.
        setupSlidingPane();
        // Inflated without a parent. ButterKnife binds every annotated field to this root, so the
        // fields are null until this call.
        View root_content = LayoutInflater.from(BookDetailActivity.this).inflate(2130903081, null);
        ButterKnife.bind(this, root_content);

        //动态设置高度
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        DensityUtil.setStatusBarHeight(title_bar.getStatusBarView(), statusBarHeight);
        StatusBarUtil.setStatusBarTransparent(title_bar.getStatusBarView());
        title_bar.setCenterTitle(getTitle2());

        // Applies the same exit rule as exit and onKeyDown.
        title_bar.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnLeftListener(View v) {
                if (openedFromNotify) {
                    Intent intent = new Intent(BookDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    finish();
                } else {
                    goBack();
                }
            }

            @Override
            public void btnRightListener(View v) {
            }
        });
        // The button is visible for every type. Only its icon differs, and the click handler picks
        // between the comic source page and sharing by the same test.
        if ("4".equals(bookType)) {
            mIBShareOrComicDownload.setVisibility(View.VISIBLE);
            mIBShareOrComicDownload.setBackgroundResource(2130838123);
        } else {
            mIBShareOrComicDownload.setVisibility(View.VISIBLE);
            mIBShareOrComicDownload.setBackgroundResource(2130838125);
        }
        mIBShareOrComicDownload.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Remove after the first run so it doesn't fire forever
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIBShareOrComicDownload.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A top margin of a quarter of the button's height, so a 48 px button gets a
                    // 12 px margin.
                    layoutParams.topMargin = mIBShareOrComicDownload.getHeight() / 4;
                } else {
                    layoutParams.topMargin = 0;
                }
                Logger.info(TAG, "topMargin：" + layoutParams.topMargin);
                mIBShareOrComicDownload.setLayoutParams(layoutParams);
                mIBShareOrComicDownload.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        mIBShareOrComicDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("4".equals(bookType)) {
                    openComicSource();
                } else {
                    shareBook();
                }
            }
        });


        // 沉浸式模糊背景标题栏的退出按钮
        FrameLayout.LayoutParams blur_exit_btn_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            blur_exit_btn_params.setMargins(DensityUtil.dpToPxOffset(this, 20), statusBarHeight + DensityUtil.dpToPxOffset(this, 16), 0, 0);
        } else {
            blur_exit_btn_params.setMargins(DensityUtil.dpToPxOffset(this, 20), DensityUtil.dpToPxOffset(this, 16), 0, 0);
        }
        blur_exit_btn.setLayoutParams(blur_exit_btn_params);

        //设置沉浸式的滚动
        header_info.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once. The listener removes itself (the method was renamed in API 16) and
                // then adds the activity as the scroll listener, so onScrollChanged only starts
                // after the header's first layout.
                ViewTreeObserver obsserver = header_info.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    obsserver.removeOnGlobalLayoutListener(this);
                else
                    obsserver.removeGlobalOnLayoutListener(this);
                obsserver.addOnScrollChangedListener(BookDetailActivity.this);
            }
        });

        // Created before any data arrives. bindBookDetail later hands it the comment list through
        // setComments.
        commentAdapter = new BookListCommentAdapter(this);
        commentAdapter.setClickListener(this);
        comment_list.setAdapter(commentAdapter);
        // 禁用内部滚动
        comment_list.setNestedScrollingEnabled(false);
        comment_list.addItemDecoration(new DividerDecoration(this, 1, 1));


        //注册预绘制回调,只滚一次就注销
        comment_list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Logger.info(TAG, "comment_list onPreDraw nested_scroll_view.getScrollY()" + nested_scroll_view.getScrollY());
                // Pulls the page back to the top once, before the first frame.
                nested_scroll_view.scrollTo(0, 0);
                comment_list.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Resets the scroll to the top on every layout change of the scroll view, for example when
        // the description expands or content finishes loading.
        nested_scroll_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                Logger.info(TAG, "nested_scroll_view onLayoutChange height >>>" + (bottom - top) + " old height >>>" + (oldBottom - oldTop));
                nested_scroll_view.scrollTo(0, 0);
            }
        });
        // Starts collapsed, matching the collapsed branch of expandDesc: three lines plus the
        // expand icon.
        descExpanded = false;
        book_desc.setMaxLines(3);
        book_desc_expand_icon.setImageResource(2130837801);

        // Sliding is off for pages opened from a notification. Each exit path turns it back on
        // before finish.
        if (openedFromNotify) {
            setSlidable(false);
        }

        return root_content;
    }

    @Override
    protected void setupTitleBar() {

        titleBar.setBtnListener(new DialogButtonListener() {
            @Override
            public void btnRightListener(View v) {
            }

            @Override
            public void btnLeftListener(View v) {
                if (openedFromNotify) {
                    Intent intent = new Intent(BookDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    finish();
                } else {
                    goBack();
                }
            }
        });
    }

    @OnClick(value = R.id.ib_book_detail_header_blur_exit_btn)
    public void exit() {
        if (openedFromNotify) {
            startActivity(new Intent(BookDetailActivity.this, MainActivity.class));
            setSlidable(true);
            finish();
        } else {
            goBack();
        }
    }

    @Override
    protected void onResume() {
        // Rechecks the shelf so that a book added elsewhere shows as on the shelf. For types "2"
        // and "4" nothing happens until loadData has built currentBook.
        super.onResume();
        paused = false;

        refreshShelfState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && (requestCode == 10103 || requestCode == 10104)) {
            UMShareAPI.get(BookDetailActivity.this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean shouldEnableSlide() {
        return !openedFromNotify;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (openedFromNotify) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    setSlidable(true);
                    finish();
                    result = true;
                } else {
                    goBack();
                    result = true;
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onScrollChanged() {
        // Stays inactive until onProcessCompleted sets the flag, so the header never switches
        // before the blurred image exists.
        if (headerScrolledOut) {
            Rect rect = new Rect();
            nested_scroll_view.getHitRect(rect);
            if (header_info.getLocalVisibleRect(rect)) {
                title_bar.setAlpha(0);
                blur_exit_btn.setVisibility(View.VISIBLE);
                // 如果是漫画下载否则分享，最上方背景色例根据情况定
                if ("4".equals(bookType)) {
                    mIBShareOrComicDownload.setVisibility(View.VISIBLE);
                    mIBShareOrComicDownload.setBackgroundResource(2130838123);
                } else {
                    mIBShareOrComicDownload.setVisibility(View.VISIBLE);
                    mIBShareOrComicDownload.setBackgroundResource(2130838125);
                }
                blur_view.setVisibility(View.VISIBLE);
                blur_mask.setVisibility(View.VISIBLE);
            } else {
                title_bar.setAlpha(1);
                blur_exit_btn.setVisibility(View.GONE);
                if ("4".equals(bookType)) {
                    mIBShareOrComicDownload.setVisibility(View.VISIBLE);
                    mIBShareOrComicDownload.setBackgroundResource(2130838122);
                } else {
                    mIBShareOrComicDownload.setVisibility(View.VISIBLE);
                    mIBShareOrComicDownload.setBackgroundResource(2130838124);
                }
                blur_view.setVisibility(View.GONE);
                blur_mask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onProcessCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title_bar.setAlpha(0);
                blur_exit_btn.setVisibility(View.VISIBLE);
                blur_view.getHierarchy().setOverlayImage(getResources().getDrawable(2130837670));
                blur_mask.setVisibility(View.VISIBLE);
                // 沉浸式模糊背景Header文字颜色
                book_title.setTextColor(getResources().getColor(2131493100));
                book_title.setAlpha(0.9f);
                book_title.setShadowLayer(14, 0, 0, getResources().getColor(2131492914));
                // After 600 ms the backdrop shown during loading is hidden, and setting the flag
                // enables onScrollChanged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blur_bg.setVisibility(View.GONE);
                    }
                }, 600);
                headerScrolledOut = true;
            }
        });
    }

    private void setupSlidingPane() {
        // A data Uri takes the type and id from the query parameters and always counts as opened
        // from a notification. Without a Uri, they come from intent extras.
        Intent it = getIntent();
        Uri uri = it.getData();
        if (uri != null) {
            openedFromNotify = true;
            bookType = uri.getQueryParameter("type");
            bookId = uri.getQueryParameter("id");
        } else {
            bookId = it.getStringExtra("detail_book_url_id");
            openedFromNotify = it.getBooleanExtra("notify_open", false);
            bookType = it.getStringExtra("book_type");
        }
    }

    /**
     * 填充数据
     */
    private void bindBookDetail(BookDetailEntity detail) {
        // Hides the base title bar and shows the page's own title bar opaque until the blur
        // completes.
        titleBar.setVisibility(View.GONE);
        title_bar.setAlpha(1);
        blur_exit_btn.setVisibility(View.GONE);
        BookDetailEntity.Book book = detail.getBook();
        BookDetailEntity.Review review = detail.getReview();
        ArrayList<BookDetailEntity.Boards> boards = detail.getBoards();
        boolean is_vip = CommonMethod.isVip();

        book_cover.setImageURI(book.getImage_link());
        book_title.setText(book.getTitle());

        setScoreStars(book.getScore());

        // An over value of "1" marks the book as finished and "0" as ongoing. Any other value
        // hides the status.
        if ("1".equals(book.getOver())) {
            book_status.setText("完结");
        } else if ("0".equals(book.getOver())) {
            book_status.setText("连载中");
        } else {
            book_status.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(book.getAuthor())) {
            book_author.setText("作者 ：" + book.getAuthor());
        } else {
            book_author.setText("作者 ：" + getResources().getString(2131165533));
        }

        book_classify.setText("分类 ：" + book.getCategory());
        book_word_or_price.setVisibility(View.VISIBLE);
        // Novels show a word count, comics show nothing here, and every other type shows the price
        // in orange through Html.fromHtml.
        if ("0".equals(bookType)) {
            if (book.getWord() == null) {
                book_word_or_price.setVisibility(View.GONE);
            } else {
                // Counts under 10000 are shown exactly; larger ones use integer division by 10000.
                // For example, 9800 gives "9800字" and 253000 gives 253000/10000 = 25, shown as
                // "25万字".
                long word = Long.parseLong(book.getWord());
                if (word < 10000) {
                    book_word_or_price.setText("字数 ：" + word + "字");
                } else {
                    book_word_or_price.setText("字数 ：" + word / 10000 + "万字");
                }
            }
        } else if ("2".equals(bookType)) {
            book_word_or_price.setText(Html.fromHtml("价格 ：<font color='#ff8000'>" + book.getCurrency() + "</font>" + getString(2131165455)));
        } else if ("4".equals(bookType)) {
            book_word_or_price.setVisibility(View.GONE);
        } else {
            book_word_or_price.setText(Html.fromHtml("价格 ：<font color='#ff8000'>" + book.getCurrency() + "</font>" + getString(2131165455)));
        }

        //在读人数
        if (TextUtils.isEmpty(book.getRead_once()) && TextUtils.isEmpty(book.getRead_now())) {
            read_num_layout.setVisibility(View.GONE);
        } else {
            has_read_num.setText(book.getRead_once());
            read_same_time_num.setText(book.getRead_now());
        }

        if (!TextUtils.isEmpty(book.getComment())) {
            // Removes newlines and U+3000 ideographic spaces, then trims the result.
            String desc = book.getComment().replace("\n", "").replace("\u3000", "").trim();
            book_desc.setText(desc);

            // This listener stays registered and runs before every draw. It hides the expand
            // controls whenever the text takes three lines or fewer, and nothing here shows them
            // again.
            book_desc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (book_desc.getLineCount() <= 3) {
                        book_desc_expand_layout.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

        } else {
            book_desc_layout.setVisibility(View.GONE);
        }

        if ("4".equals(bookType)) {
            //最新章节
            String lastestChapter = book.getLatest_chapter_title();
            if (!TextUtils.isEmpty(lastestChapter)) {
                mLatestChapter.setVisibility(View.VISIBLE);
                mLatestChapter.setText(Html.fromHtml("更新至 ：<font color='#ff8000'>" + lastestChapter + "</font>"));
            } else {
                mLatestChapter.setVisibility(View.GONE);
            }
        }
        // A null chapter count hides the chapter list entry. Comics count episodes ("话") and other
        // types count chapters ("章").
        Integer chapters = book.getChapters();
        if (chapters != null) {
            chapterlist_entry.setVisibility(View.VISIBLE);
            if ("4".equals(bookType)) {
                chapterlist_total.setText("共" + chapters + "话");
            } else {
                chapterlist_total.setText("共" + chapters + "章");
            }
        } else {
            chapterlist_entry.setVisibility(View.GONE);
        }
        // The update date shows only for ongoing books with a non-zero time. The time is in
        // seconds, and multiplying by 1000L turns it into milliseconds in long arithmetic.
        if ("0".equals(book.getOver()) && book.getUpdate_time() != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = format.format(new Date(book.getUpdate_time() * 1000L));
            chapterlist_update_time.setVisibility(View.VISIBLE);
            chapterlist_update_time.setText("更新于" + date);
        } else {
            chapterlist_update_time.setVisibility(View.GONE);
        }

        // For non-comics, the VIP badge follows is_vip_book. The VIP entry is hidden when vip is
        // "0" or the book is on a beat board. Otherwise its text depends on the user's membership,
        // and it is clickable only for non-members.
        if (!"4".equals(bookType)) {
            if (book.is_vip_book()) {
                book_vip.setVisibility(View.VISIBLE);

                if ("0".equals(book.getVip()) || book.is_beat_board()) {
                    openvip_entry.setVisibility(View.GONE);
                } else {
                    openvip_entry.setVisibility(View.VISIBLE);
                    if (is_vip) {
                        open_vip_text.setText("已开通会员服务，可免费阅读此书");
                        openvip_entry.setClickable(false);
                    } else {
                        open_vip_text.setText("开通会员服务，免费阅读本书");
                        openvip_entry.setClickable(true);
                    }
                }
            } else {
                book_vip.setVisibility(View.GONE);

                if ("0".equals(book.getVip()) || book.is_beat_board()) {
                    openvip_entry.setVisibility(View.GONE);
                } else {
                    openvip_entry.setVisibility(View.VISIBLE);
                    if (is_vip) {
                        open_vip_text.setText("已开通会员服务，享受8折优惠");
                        openvip_entry.setClickable(false);
                    } else {
                        open_vip_text.setText("开通会员服务，享受8折优惠");
                        openvip_entry.setClickable(true);
                    }
                }
            }
        } else {
            book_vip.setVisibility(View.GONE);
            openvip_entry.setVisibility(View.GONE);
        }

        // 模糊背景
        // 设置背景图片填充模式为居中裁剪
        ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
        blur_view.getHierarchy().setActualImageScaleType(scaleType);

        int back_width = DensityUtil.getScreenWidth(this);
        // The blur works on a cover decoded at a quarter of the screen width and a quarter of the
        // 228 dp header height. A 1080 px wide screen, for example, decodes it 270 px wide.
        int back_height = DensityUtil.dpToPx(this, 228);
        BlurPostprocessor blurProcessor = new BlurPostprocessor(this, 4, 4);
        // When the blur finishes, onProcessCompleted runs.
        blurProcessor.setOnProcessCompleterdListener(this);
        // Without an image link nothing is loaded, so the completion callback never fires and the
        // header keeps the opaque title bar.
        if (book.getImage_link() != null) {
            FrescoUtils.loadUrl(book.getImage_link(), blur_view, blurProcessor, back_width / 4, back_height / 4, null);
        }
        blur_mask.setVisibility(View.GONE);


        // A missing review, an empty list, or a first entry with empty content all show the
        // no-comment layout.
        if (null != review) {
            List<BookCommentEntity.CommentToBook> data = review.getList();
            if (data == null || data.size() == 0) {
                no_comment_layout.setVisibility(View.VISIBLE);
                has_comment_layout.setVisibility(View.GONE);
                more_comment.setText(getResources().getString(2131165277));
            } else {
                if (data.get(0) != null && TextUtils.isEmpty(data.get(0).getCommentContent())) {
                    no_comment_layout.setVisibility(View.VISIBLE);
                    has_comment_layout.setVisibility(View.GONE);
                    more_comment.setText(getResources().getString(2131165277));
                } else {
                    has_comment_layout.setVisibility(View.VISIBLE);
                    no_comment_layout.setVisibility(View.GONE);
                    commentAdapter.setComments(data);
                    more_comment.setText("去书评区逛逛");
                }
            }

        } else {
            no_comment_layout.setVisibility(View.VISIBLE);
            has_comment_layout.setVisibility(View.GONE);
            more_comment.setText(getResources().getString(2131165277));
        }
        bindRecommend(boards);
        String copyText = String.format(getResources().getString(2131165291), book.getSource());
        book_copyright.setText(copyText);

        // A vip value other than "0" together with no beat board gives a free-read label only to a
        // VIP book with a member user. Otherwise (vip "0" or a beat board) the label and badge are
        // always applied.
        if (!"0".equals(book.getVip()) && !book.is_beat_board()) {
            if (book.is_vip_book() && CommonMethod.isVip()) {
                free_read.setText("免费阅读");
                book_vip.setVisibility(View.VISIBLE);
                book_vip.setBackgroundResource(2130837815);
            }
        } else {
            free_read.setText("免费阅读");
            book_vip.setVisibility(View.VISIBLE);
            book_vip.setBackgroundResource(2130837815);
        }

        // Returns to the top, because binding can change the content height.
        nested_scroll_view.scrollTo(0, 0);
    }

    private BookListCommentAdapter commentAdapter;

    private void bindRecommend(ArrayList<BookDetailEntity.Boards> boards) {

        BookDetailEntity.More more;

        if (null == boards) {
            recommend_layout_1.setVisibility(View.GONE);
            recommend_layout_part2.setVisibility(View.GONE);
        } else {
            int boards_size = boards.size();
            BookDetailEntity.Boards board;
            ArrayList<BookDetailEntity.BoardsBook> bookInfo;
            if (boards_size == 0) {
                //获取不到推荐信息 不显示推荐
                recommend_layout_1.setVisibility(View.GONE);
                recommend_layout_part2.setVisibility(View.GONE);
            } else if (boards_size >= 1) {
                recommend_layout_1.setVisibility(View.VISIBLE);
                board = boards.get(0);
                if (null != board) {
                    more = board.getMore();
                    recommend_title_1.setText(board.getTitle());
                    if (null != more) {
                        // The first board's link shows, and its tag is set, only when both its
                        // title and link are non-empty. Otherwise the text is cleared.
                        if (!TextUtils.isEmpty(more.getTitle()) && !TextUtils.isEmpty(more.getLink())) {
                            more_link_1.setText(more.getTitle());
                            more_link_1.setTag(more.getLink());
                        } else {
                            more_link_1.setText("");
                        }
                    } else {
                        more_link_1.setText("");
                    }
                    bookInfo = board.getList();
                } else {
                    more = null;
                    bookInfo = null;
                }
                //自定义板块
                if (null != more && TextUtils.isEmpty(more.getLink())) {
                    if (bookInfo != null && bookInfo.size() > 4) {
                        recommendList = bookInfo;
                        recommendBoardIndex = 0;
                    }
                }

                if (bookInfo != null && bookInfo.size() > 0) {
                    BookDetailEntity.BoardsBook detailBook;

                    for (int i = 0; i < 4; i++) {
                        // Slots past the end of the list become INVISIBLE so the row keeps its
                        // width. With two books, slots 2 and 3 are hidden.
                        if (i > bookInfo.size() - 1) {
                            bookLayout[i].setVisibility(View.INVISIBLE);
                            continue;
                        }
                        detailBook = bookInfo.get(i);
                        if (null != detailBook) {
                            bookLayout[i].setVisibility(View.VISIBLE);
                            bookCover[i].setImageURI(detailBook.getImage_link());
                            bookCover[i].setTag(detailBook.getId());
                            bookTitle[i].setText(detailBook.getTitle());
                        } else {
                            bookLayout[i].setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // An empty or missing list collapses all four slots with GONE.
                    for (int i = 0; i < 4; i++) {
                        bookLayout[i].setVisibility(View.GONE);
                    }
                }
                if (boards_size >= 2) {
                    recommend_layout_part2.setVisibility(View.VISIBLE);
                    board = boards.get(1);
                    if (null != board) {
                        more = board.getMore();
                        recommend_title_part2.setText(board.getTitle());
                        if (null != more) {
                            // Unlike the first board, this one sets the text and tag without
                            // checking them for emptiness.
                            more_link_part2.setText(more.getTitle());
                            more_link_part2.setTag(more.getLink());
                        }
                        bookInfo = board.getList();
                        //自定义板块
                        if (null != more && TextUtils.isEmpty(more.getLink())) {
                            if (bookInfo != null && bookInfo.size() > 4) {
                                recommendList = bookInfo;
                                recommendBoardIndex = 1;
                            }
                        }
                        if (bookInfo != null && bookInfo.size() > 0) {
                            BookDetailEntity.BoardsBook detailBook;

                            for (int i = 0; i < 4; i++) {
                                if (i > bookInfo.size() - 1) {
                                    bookLayoutPart2[i].setVisibility(View.INVISIBLE);
                                    continue;
                                }
                                detailBook = bookInfo.get(i);
                                if (null != detailBook) {
                                    bookLayoutPart2[i].setVisibility(View.VISIBLE);
                                    bookCoverPart2[i].setImageURI(detailBook.getImage_link());
                                    bookCoverPart2[i].setTag(detailBook.getId());
                                    bookTitlePart2[i].setText(detailBook.getTitle());
                                } else {
                                    bookLayoutPart2[i].setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            for (int i = 0; i < 4; i++) {
                                bookLayoutPart2[i].setVisibility(View.GONE);
                            }
                        }
                    } else {
                        recommend_layout_part2.setVisibility(View.GONE);
                    }
                } else {
                    recommend_layout_part2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @param score 作品评分
     */
    private void setScoreStars(String score) {
        // Maps a 0–10 score onto five stars at two points per star. Whole points pick the bucket:
        // an even bucket fills stars completely, and an odd bucket gives one star the third
        // resource. For 7.5 (bucket 7), stars 0–2 get the resource used for a perfect 10, star 3
        // the third resource, and star 4 the resource used below 1. A null score leaves the stars
        // and score text unchanged.
        if (score != null) {
            book_score.setText(score + "分");
            float value = Float.parseFloat(score);
            int position = 0;
            // Only exactly 10 fills every star. Anything from 9 up to just below 10 gives the
            // fifth star the third resource.
            if (value == 10f) {
                for (int i = position; i < bookstars.length; i++) {
                    bookstars[i].setBackgroundResource(2130837811);
                }
            } else if (value >= 9) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i == 4) {
                        bookstars[i].setBackgroundResource(2130837812);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 8) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i == 4) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 7) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i > 3) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else if (i == 3) {
                        bookstars[i].setBackgroundResource(2130837812);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 6) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i >= 3) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 5) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i > 2) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else if (i == 2) {
                        bookstars[i].setBackgroundResource(2130837812);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 4) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i >= 2) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 3) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i > 1) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else if (i == 1) {
                        bookstars[i].setBackgroundResource(2130837812);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 2) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i >= 1) {
                        bookstars[i].setBackgroundResource(2130837810);
                    } else {
                        bookstars[i].setBackgroundResource(2130837811);
                    }
                }
            } else if (value >= 1) {
                for (int i = position; i < bookstars.length; i++) {
                    if (i == 0) {
                        bookstars[i].setBackgroundResource(2130837812);
                    } else {
                        bookstars[i].setBackgroundResource(2130837810);
                    }
                }
            } else {
                for (int i = position; i < bookstars.length; i++) {
                    bookstars[i].setBackgroundResource(2130837810);
                }
            }
        }
    }

    private void refreshShelfState() {
        // Only ever switches the button to the on-shelf state, except for comics, which are also
        // reset to state 0 when they are not in the database.
        if ("0".equals(bookType)) {
            if (!TextUtils.isEmpty(bookId)) {
                try {
                    // A result of 1 from isExistsInShelf is treated as on the shelf.
                    if (BookInfoMod.getInstance().isExistsInShelf(Integer.parseInt(bookId)) == 1) {
                        setDownloadButtonState(2);
                    }
                } catch (NumberFormatException e) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            }
        } else if ("2".equals(bookType)) {
            // Published books are checked by currentBook's id, so this does nothing before
            // loadData has built currentBook.
            if (currentBook != null && BookInfoMod.getInstance().isTushuExistsInShelf(currentBook.getId())) {
                setDownloadButtonState(2);
            }
        } else if ("4".equals(bookType)) {
            if (currentBook != null) {
                try {
                    if (BookInfoMod.getInstance().isBookInDB(currentBook.getId() + "", "4")) {
                        setDownloadButtonState(2);
                    } else
                        setDownloadButtonState(0);
                } catch (NumberFormatException e) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            }
        } else {
            if (!TextUtils.isEmpty(bookId)) {
                try {
                    if (BookInfoMod.getInstance().isExistsInShelf(Integer.parseInt(bookId)) == 1) {
                        setDownloadButtonState(2);
                    }
                } catch (NumberFormatException e) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            }
        }
    }

    private void setDownloadButtonState(final int state) {
        // State 0 is the idle, clickable button. State 1 is downloading and not clickable. State 2
        // is on the shelf: restyled and not clickable. The update goes through runOnUiThread
        // because callers include download and import callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    download_to_shelf.setClickable(true);
                    if ("4".equals(bookType)) {
                        download_to_shelf.setText("加入到书架");
                    } else {
                        download_to_shelf.setText("下载到书架");
                    }
                } else if (state == 1) {
                    download_to_shelf.setClickable(false);
                    download_to_shelf.setText("正在下载中...");
                } else if (state == 2) {
                    // The colours set for state 2 are not restored by states 0 or 1.
                    download_to_shelf.setBackgroundColor(getResources().getColor(2131492952));
                    download_to_shelf.setTextColor(getResources().getColor(2131492933));
                    download_to_shelf.setClickable(false);
                    if ("4".equals(bookType)) {
                        download_to_shelf.setText("已加入到书架");
                    } else {
                        download_to_shelf.setText("已下载到书架");
                    }
                    // Called each time state 2 is applied, including each onResume that finds the
                    // book on the shelf.
                    CommonMethod.fetchFirstAddShelfReward();
                }
            }
        });
    }

    @Override
    protected void loadData() {

        BookApi.fetchDetailByType(bookType, bookId, new JsonResponseCallback<BookDetailResponse>() {
            @Override
            public void onFailure(Throwable throwable, String errorInfo) {
                setLoadingState(StateLayout.LoadState.ERROR);
            }

            @Override
            public void onSuccess(BookDetailResponse response) {
                handleResponse((BookDetailResponse) response);
            }

            public void handleResponse(BookDetailResponse response) {
                if (response == null || response.getStatus() != 1) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                BookDetailEntity detailEntity = response.getData();
                if (detailEntity == null || detailEntity.getBook() == null) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                    return;
                }
                setLoadingState(StateLayout.LoadState.SUCCEED);
                // The local variable shadows the field, so the field is set through
                // BookDetailActivity.this. fillCurrentBook runs before refreshShelfState because
                // the checks for types "2" and "4" need currentBook.
                BookDetailActivity.this.detailEntity = detailEntity;
                fillCurrentBook(BookDetailActivity.this.detailEntity.getBook());
                refreshShelfState();
                bindBookDetail(detailEntity);
            }
        });
        // Records the click separately, without waiting for the detail response.
        BookApi.recordBookClick(bookType, bookId, null);
    }

    @Override
    protected String getTitle2() {
        return "作品详情";
    }

    /**
     * 分享，漫画源
     */
    @OnClick(value = R.id.ib_share_or_comic_download)
    public void goShareBook() {
        if ("4".equals(bookType)) {
            openComicSource();
        } else {
            shareBook();
        }
    }


    /**
     * 展开和收起书籍介绍
     *
     * @param view
     */
    @OnClick(value = R.id.tv_description)
    public void expandDesc(View view) {
        if (descExpanded) {
            book_desc.setMaxLines(3);
            book_desc_expand_icon.setImageResource(2130837801);
            book_desc_expand_margin.setVisibility(View.VISIBLE);
            book_desc_expand_mask.setVisibility(View.VISIBLE);
        } else {
            book_desc.setMaxLines(50);
            book_desc_expand_icon.setImageResource(2130837802);
            book_desc_expand_margin.setVisibility(View.GONE);
            book_desc_expand_mask.setVisibility(View.GONE);
        }
        descExpanded = !descExpanded;
    }

    @OnClick(value = R.id.ll_chapterlist_entry)
    public void openChapterList(View view) {
        if (!CommonMethod.checkThrottle(500)) {
            String url;
            if ("0".equals(bookType)) {
                url = ApiParamUtils.buildActionUrl("detail", "chapter") + "&id=" + currentBook.getId();
            } else if ("2".equals(bookType)) {
                url = ApiParamUtils.buildActionUrl("publish", "chapter") + "&id=" + currentBook.getId();
            } else if ("4".equals(bookType)) {
                url = ApiParamUtils.buildActionUrl("comic", "chapter") + "&id=" + currentBook.getId();
            } else {
                url = ApiParamUtils.buildActionUrl("detail", "chapter") + "&id=" + currentBook.getId();
            }
            CommonMethod.reportEvent(this, "bookdetail_contents");
            Intent i = new Intent(this, BrowserFrgtActivity2.class);
            i.putExtra("url", url);
            startActivity(i);
        }
    }

    /**
     * 开通VIP查看图书
     *
     * @param view
     */
    @OnClick(value = R.id.ll_openvip_entry)
    public void openVIP(View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        if (!CommonMethod.isVip()) {
            startActivity(new Intent(this, VIPPrivilegesActivity.class));
        }
    }

    /**
     * 去书评首页的 发表评价评分
     *
     * @param view
     */
    @OnClick(value = R.id.tv_publish_comment)
    public void goBookCommentRating(View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(this, "bookarea_comment");

        // Users who are logged in only through auto-registration are treated as not logged in and
        // sent to the login page.
        if (!CommonMethod.isLogin() || (CommonMethod.isLogin() && (CommonMethod.getAutoRegisterValue() == 1))) {
            ToastUtil.show(getResources().getString(2131165553));
            this.startActivity(new Intent(BookDetailActivity.this, LoginActivity.class));
            return;
        }

        Intent intent = new Intent(BookDetailActivity.this, BookCommentRatingActivity.class);
        intent.putExtra("detail_book_url_id", bookId);
        // Types other than "2" and "4" are sent as "0".
        if ("0".equals(bookType)) {
            intent.putExtra("type", "0");
        } else if ("2".equals(bookType)) {
            intent.putExtra("type", "2");
        } else if ("4".equals(bookType)) {
            intent.putExtra("type", "4");
        } else {
            intent.putExtra("type", "0");
        }
        startActivity(intent);
    }


    /**
     * 去发现页的 书评区
     *
     * @param view
     */
    @OnClick(value = {R.id.tv_more_comment, 2131624467})
    public void goBookComment(View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(this, "bookarea_forum");
        Intent intent = new Intent(BookDetailActivity.this, BookCommentActivity.class);
        intent.putExtra("detail_book_url_id", bookId);
        if ("0".equals(bookType)) {
            intent.putExtra("type", "0");
        } else if ("2".equals(bookType)) {
            intent.putExtra("type", "2");
        } else if ("4".equals(bookType)) {
            intent.putExtra("type", "4");
        } else {
            intent.putExtra("type", "0");
        }
        startActivity(intent);
    }

    @Override
    public void onCommentAction(boolean is_vip_book, BookCommentAdapter.CommentViewHolder vh, View view, BookCommentEntity.CommentToBook item, int position) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        if (detailEntity == null || detailEntity.getBook() == null) {
            return;
        }

        if (TextUtils.isEmpty(bookId)) {
            return;
        } else {
            if (item != null) {
                if (!TextUtils.isEmpty(item.getId())) {
                    goCommentDetail(item);
                }
            }
        }
    }


    /**
     * 评论详情页面
     */
    private void goCommentDetail(BookCommentEntity.CommentToBook item) {
        // Sends the comment id and the book id, with the type mapped the same way as in the other
        // comment pages.
        Intent intent = new Intent(this, BookCommentToUserActivity.class);
        intent.putExtra("comment_id", item.getId());
        if ("0".equals(bookType)) {
            intent.putExtra("type", "0");
        } else if ("2".equals(bookType)) {
            intent.putExtra("type", "2");
        } else if ("4".equals(bookType)) {
            intent.putExtra("type", "4");
        } else {
            intent.putExtra("type", "0");
        }

        intent.putExtra("type_id", bookId);
        startActivity(intent);
    }


    /**
     * 换一换
     *
     * @param view
     */
    @OnClick(value = {R.id.more_link_1, R.id.more_link_part2})
    public void onRecommendMoreClick(View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }

        if ((R.id.more_link_1 == view.getId()) && "换一换".equals(more_link_1.getText().toString())) {
            CommonMethod.reportEvent(this, "bookarea_changeguessyoulike");
        } else if ((R.id.more_link_part2 == view.getId()) && "换一换".equals(more_link_part2.getText().toString())) {
            CommonMethod.reportEvent(this, "bookarea_changeguessyoulike");
        }

        String o = (String) view.getTag();
        if (!TextUtils.isEmpty(o)) {
            CommonMethod.openUrl(this, o);
        } else {
            //换一换
            if (recommendBoardIndex == -1) {
                // An index of -1 means no board qualified for swapping.
                return;
            }
            int booklist_size = 0;
            int layout_size;
            if (null == recommendList || (layout_size = recommendList.size()) < 4) {
                return;
            } else {
                booklist_size = layout_size;
            }

            for (int i = 0; i < 4; i++) {
                // For six books starting at offset 0, the indices are 4, 5, 0, 1. The next click
                // uses offset 4 and gives 2, 3, 4, 5, and the one after uses offset 2 and gives 0,
                // 1, 2, 3.
                int icon = (recommendOffset + 4 + i) % booklist_size;
                if (this.recommendBoardIndex == 0) {
                    bookCover[i].setImageURI(recommendList.get(icon).getImage_link());
                    bookTitle[i].setText(recommendList.get(icon).getTitle());
                    bookCover[i].setTag(recommendList.get(icon).getId());
                } else if (this.recommendBoardIndex == 1) {
                    bookCoverPart2[i].setImageURI(recommendList.get(icon).getImage_link());
                    bookTitlePart2[i].setText(recommendList.get(icon).getTitle());
                    bookCoverPart2[i].setTag(recommendList.get(icon).getId());
                }
            }
            //控制换一次的取值
            recommendOffset = (recommendOffset + 4) % booklist_size;
        }
    }

    //推荐板块的推荐图书
    @OnClick(value = {R.id.recommend_book_cover_1, R.id.recommend_book_cover_2, R.id.recommend_book_cover_3, R.id.recommend_book_cover_4,
            R.id.recommend_book_cover_part2_1, R.id.recommend_book_cover_part2_2, R.id.recommend_book_cover_part2_3, R.id.recommend_book_cover_part2_4})
    public void openOtherBookDetail(View view) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        int id = view.getId();
        // Covers of the first board report one event and covers of the second board another.
        if ((R.id.recommend_book_cover_1 == id) || (R.id.recommend_book_cover_2 == id) || (R.id.recommend_book_cover_3 == id) || (R.id.recommend_book_cover_4 == id)) {
            CommonMethod.reportEvent(this, "bookarea_sameauthor");
        } else if ((R.id.recommend_book_cover_part2_1 == id) || (R.id.recommend_book_cover_part2_2 == id) || (R.id.recommend_book_cover_part2_3 == id) || (R.id.recommend_book_cover_part2_4 == id)) {
            CommonMethod.reportEvent(this, "bookarea_guessyoulike");
        }

        // The tag is the book id set by bindRecommend or by a swap. The local variable shadows the
        // field.
        String bookId = (String) view.getTag();
        overridePendingTransition(2130968615, 2130968616);
        // The current page finishes before the new detail opens. The new page keeps this page's
        // bookType.
        finish();
        CommonMethod.openBookDetailWithType(this, bookId, bookType);
    }

    @OnClick(value = R.id.free_read)
    public void freeRead(View freeRead) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }

        // 检测网络
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.show(getResources().getString(2131165476));
            return;
        }
        // 检测sd卡
        if (!DeviceUtil.isExternalStorageAvailable()) {
            ToastUtil.show(getResources().getString(2131165383));
            return;
        }
        CommonMethod.reportEvent(this, getResources().getString(2131165348));
        openFreeRead();
    }

    @OnClick(value = R.id.download_to_shelf)
    public void downloadToShelf(View addToShelf) {
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        // The event name comes from a string resource.
        CommonMethod.reportEvent(this, getResources().getString(2131165347));
        addToShelf();
    }

    private void fillCurrentBook(BookDetailEntity.Book book) {
        // Copies the display fields into a new BaseBook. A bookId that fails to parse sets the
        // error state, but the book is still kept.
        if (book != null) {
            currentBook = new BaseBook();
            currentBook.setAuthor(book.getAuthor());
            currentBook.setId(book.getId());
            currentBook.setTitle(book.getTitle());
            currentBook.setImage_link(book.getImage_link());
            currentBook.setOver(book.getOver());
            currentBook.setLatest_chapter(book.getLatest_chapter_title());
            currentBook.setOver(book.getOver());
            currentBook.setBookType(bookType);
            try {
                currentBook.setUrl_id(Integer.parseInt(bookId));
            } catch (NumberFormatException e) {
                setLoadingState(StateLayout.LoadState.ERROR);
            }
        }
    }

    private void openFreeRead() {
        // Comics open directly. Other types start at the first chapter, with "0" going through
        // openLocalBook and every other type treated as a published book ("2") through
        // openTushuBook.
        if ("4".equals(bookType)) {
            openComicBook();
        } else {
            // Finishes any reader window that is already open before opening a new one.
            ZLApplication app = FBReaderApp.Instance();
            if (app != null) {
                ZLView view = app.getCurrentView();
                if (view != null) {
                    if (view.Application.getWindow() != null) {
                        ((FBReader) view.Application.getWindow()).finish();
                    }
                }
            }
            BookDetailEntity.Book book = detailEntity.getBook();
            if (book != null) {
                if (currentBook == null) {
                    fillCurrentBook(book);
                }

                currentBook.setChapterID(book.getFirst_chapter_id());
                currentBook.setChapterName(book.getFirst_chapter_title());
                // The add time and open time both get the same current time from
                // System.currentTimeMillis.
                long current_seconds = System.currentTimeMillis();
                currentBook.setAddTime("" + current_seconds);
                currentBook.setOpenTime("" + current_seconds);
                if ("0".equals(bookType)) {
                    currentBook.setBookType(bookType);
                    openLocalBook();
                } else {
                    currentBook.setBookType("2");
                    Tushu tushu = new Tushu();
                    // has_chapter is 1 whenever the detail has a chapter count, and that picks
                    // between downloading per chapter and downloading the whole package.
                    tushu.setHas_chapter(book.getChapters() != null ? 1 : 0);
                    tushu.setCurrency(Integer.parseInt(book.getCurrency()));
                    tushu.setBookID(currentBook.getId());
                    Tushu old_tushu = TushuInfoMod.getInstance().getTushuInfo(currentBook.getId());
                    // Keeps the purchase flag from a stored record with a positive id, since the
                    // new Tushu would otherwise lose it.
                    if (old_tushu != null && old_tushu.getBookID() > 0) {
                        tushu.setHas_buy(old_tushu.getHas_buy());
                    }
                    currentBook.setTushu(tushu);
                    openTushuBook();
                }
            }
        }

    }

    private void openLocalBook() {
        boolean readNow = false;
        // Path of the first chapter's text file, built from the book id and chapter id before
        // currentBook may be replaced below.
        File firstChapter = new File(AppConstants.appDataDir
                + "/wtzwReader/file//" + currentBook.getId() + "/" + currentBook.getChapterID() + ".txt");

        // When useLocalCache is set, a stored record with a positive id replaces currentBook, and
        // its auto-buy value "1" makes the download pass 1 for both arguments.
        if (useLocalCache) {
            BaseBook temp = BookInfoMod.getInstance().getBookInfo(currentBook.getId(), "0");
            if (temp != null && temp.getId() > 0) {
                currentBook = temp;
            }
            //自动订阅下一章
            if (temp != null && temp.getIsAutoBuyNext() != null && temp.getIsAutoBuyNext().equals("1")) {
                readNow = true;
            }
        }
        // Downloads the chapter when the file is missing. When it exists, the reader opens
        // straight away.
        if (!firstChapter.exists()) {
            prepareChapterDownload(readNow ? 1 : 0, readNow ? 1 : 0);
        } else {
            openReader(currentBook);
        }
    }

    private void openTushuBook() {
        if (useLocalCache) {
            BaseBook temp = BookInfoMod.getInstance().getBookInfo(currentBook.getId(), "2");
            if (temp != null && temp.getId() > 0) {
                currentBook = temp;
            }
        }
        // Published books with chapters need the current chapter's file. Books without chapters
        // need one file named after the book id, fetched as a zip package.
        if (currentBook.getTushu().getHas_chapter() == 1) {
            File chapter = new File(AppConstants.appDataDir + "/wtzwReader/file//" + currentBook.getId() + "/" + currentBook.getChapterID() + ".txt");
            if (!chapter.exists()) {
                downloadChapterAndOpen();
            } else {
                openReader(currentBook);
            }
        } else {
            File chapter = new File(AppConstants.appDataDir + "/wtzwReader/file//" + currentBook.getId() + "/" + currentBook.getId() + ".txt");
            if (!chapter.exists()) {
                try {
                    UIUtil.addLoadingView(this, "正在准备内容");
                    String url = ApiParamUtils.buildActionUrl("tushu", "package") + "&" + ApiParamUtils.buildTypeRequest(currentBook.getId(), "all");
                    // Request code 2010 makes the import's finish callback open the reader. The
                    // shelf codes show the on-shelf state instead.
                    downloadZipPackage(url, currentBook.getId(), 2010);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                openReader(currentBook);
            }
        }
    }

    private void openComicBook() {
        // Opens the comic from currentBook after removing any loading view.
        CommonMethod.reportEvent(this, "cartoondetails_readfree");
        UIUtil.removeLoadingView();
        CommonMethod.openComicWithBook(this, currentBook);
    }

    private void addToShelf() {
        if (currentBook != null) {
            // Comics go onto the shelf directly. Other types download a package, and while a
            // book's flag is set, a second attempt only shows a toast.
            if ("4".equals(bookType)) {
                CommonMethod.reportEvent(this, "cartoondetails_joinbookself");
                addComicToShelf();
            } else {
                int bookid = currentBook.getId();
                boolean isDownloadingToShelf = MainApplication.getSharePrefer().getBoolean("is_downloading_to_shelf" + bookid, false);
                if (isDownloadingToShelf) {
                    ToastUtil.show("该书正在下载中");
                } else {
                    // The flag is removed in downloadZipPackage when any message arrives, or in
                    // downloadBookPackage on a JSONException.
                    MainApplication.getSharePrefer().edit().putBoolean("is_downloading_to_shelf" + bookid, true).apply();
                    setDownloadButtonState(1);
                    downloadBookPackage(bookid);
                }
            }
        }
    }

    //add comic book to shelf
    private void addComicToShelf() {
        // Notifies the shelf, stores the book locally as a manual add and marks the button as on
        // the shelf.
        CommonMethod.startShelfTask(getApplicationContext(), "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014004);
        currentBook.setBookType("4");
        BookInfoMod.getInstance().addBookToShelf(currentBook, BookInfoMod.TypeOfAddBook.Manual);
        setDownloadButtonState(2);
        // The shelf is synced to the server only for users who are logged in and not
        // auto-registered.
        if (!CommonMethod.isAutoRegister() && CommonMethod.isLogin()) {
            BookApi.addShelfBook(String.valueOf(currentBook.getId()), null);
        }
    }

    private void downloadBookPackage(int bookid) {
        try {
            String url;
            int requestCode;

            // Novels fetch the chapter package with request code 1013. Every other type fetches
            // the published-book package with 2009, and both codes lead to the on-shelf state
            // after import.
            if ("0".equals(bookType)) {

                url = ApiParamUtils.buildActionUrl("book", "getChapterPackage") + "&" +
                        ApiParamUtils.buildBookRequest(String.valueOf(bookid));

                requestCode = 1013;
            } else {
                url = ApiParamUtils.buildActionUrl("tushu", "package") + "&" +
                        ApiParamUtils.buildItemRequest(String.valueOf(bookid));
                requestCode = 2009;
            }

            downloadZipPackage(url, bookid, requestCode);
        } catch (JSONException e) {
            ToastUtil.show("内容获取失败");
            MainApplication.getSharePrefer().edit().remove("is_downloading_to_shelf" + bookid).apply();
            setDownloadButtonState(0);
        }

    }

    private void prepareChapterDownload(int cartoon, int isReadChapter) {
        // Both arguments get the same value from openLocalBook. The value is stored as the
        // auto-buy setting, and when it is 1, book info is also fetched for a book that is not yet
        // in the local database.
        UIUtil.addLoadingView(this, "正在准备内容");
        currentBook.setIsAutoBuyNext(isReadChapter + "");
        //本地数据库无书籍信息
        if (cartoon == 1 && !BookInfoMod.getInstance().isBookInDB(currentBook.getId() + "", "0")) {
            DownloadBooks.getInstance().downLoadBookInfo(currentBook.getId());
        }

        DownloadBooks.getInstance().downloadChapter(currentBook.getId(), currentBook.getChapterID(),
                currentBook.getChapterName(), CommonMethod.getPassid(),
                cartoon, downloadCallback);
    }

    private void downloadChapterAndOpen() {
        // Fetches one chapter of a published book and opens the reader through
        // chapterDownloadCallback.
        UIUtil.addLoadingView(this, "正在准备内容");
        BookDownloader.getInstance().downloadContent(currentBook.getId(), currentBook.getChapterID(), chapterDownloadCallback);
    }

    private void openReader(BaseBook book) {

        // Removes any loading view, then starts the reader with the book and the store action.
        UIUtil.removeLoadingView();
        Intent intent = new Intent(this, FBReader.class);
        intent.putExtra("book", book);
        intent.setAction("action.fromBookStore");
        startActivity(intent);
    }

    private void downloadZipPackage(final String url, final int bookid, final int requestCode) {
        // Handler() binds to the calling thread's looper. Every caller shown runs from a click, so
        // handleMessage runs on the main thread.
        DownloadBooks.getInstance().downloadZip(bookid, url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The download flag is cleared for every message, including codes that fall
                // through to default.
                MainApplication.getSharePrefer().edit().remove("is_downloading_to_shelf" + bookid).apply();
                // Code 200 imports the downloaded zip. Code 201 shows a failure toast and code
                // 100007 shows the string in msg.obj, and both reset the button to state 0.
                switch (msg.what) {
                    case 200:
                        // The zip is taken from the app file named after the book id, and a null
                        // file skips the import.
                        File file = FileUtils.createAppFile(bookid + ".zip");
                        if (file != null) {
                            ImportCallback importTask = new ImportCallback() {

                                @Override
                                public void start() {

                                }

                                @Override
                                public void success() {
                                    CommonMethod.startShelfTask(getApplicationContext(), "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER", 2014004);

                                    // The shelf downloads (1013, 2009) mark the book as on the
                                    // shelf. The read-package code 2010 only shows a completion
                                    // toast.
                                    if (requestCode == 1013 || requestCode == 2009) {
                                        setDownloadButtonState(2);
                                    } else {
                                        ToastUtil.show("下载完成");
                                    }

                                }

                                @Override
                                public void finish(boolean finished) {
                                    // 下载完成
                                    if (finished && requestCode == 2010) {
                                        UIUtil.removeLoadingView();
                                        openReader(currentBook);
                                    }
                                }

                                @Override
                                public void error(String exception) {
                                    // 异常中止
                                    UIUtil.removeLoadingView();
                                    ToastUtil.show(exception);
                                    setDownloadButtonState(0);
                                }
                            };
                            // Novels import with ZipImporter. Other types use TushuImporter, which
                            // also receives the request code, and both get the book id followed by
                            // an underscore as a prefix.
                            if ("0".equals(bookType)) {
                                new ZipImporter(BookDetailActivity.this,
                                        importTask).importZip(file.getAbsolutePath(), bookid + "_");
                            } else {
                                new TushuImporter(BookDetailActivity.this,
                                        importTask).importTushu(file.getAbsolutePath(), bookid + "_", requestCode);
                            }
                        }
                        break;
                    case 201:
                        UIUtil.removeLoadingView();
                        ToastUtil.show("内容获取失败");
                        setDownloadButtonState(0);
                        break;
                    case 100007:
                        UIUtil.removeLoadingView();
                        ToastUtil.show((String) msg.obj);
                        setDownloadButtonState(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 来源渠道页面
     */
    private void openComicSource() {
        // Opens the comic's source page. It needs currentBook and is throttled like the other
        // clicks.
        if (currentBook == null) {
            return;
        }
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.openComicDownload(this, String.valueOf(currentBook.getId()), "comic_src_detail");
    }

    private void shareBook() {
        // Needs currentBook, and an empty title falls back to a string resource. Novels share a
        // link built from url_id, and other types one built from the book id.
        if (currentBook == null) {
            return;
        }
        if (CommonMethod.checkThrottle(500)) {
            return;
        }
        CommonMethod.reportEvent(BookDetailActivity.this, "bookarea_share");
        ShareEntity shareEntity = new ShareEntity();
        String title = currentBook.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(2131165541);
        }
        String link = "0".equals(bookType) ? CommonMethod.getLibraryShareUrl(currentBook.getUrl_id() + "")
                : CommonMethod.getBookShareUrl(currentBook.getId() + "");
        String content = String.format("我正在看 %s 的小说《 %s 》，很不错哦！#梧桐阅读#分享给大家 %s", currentBook.getAuthor(), currentBook.getTitle(), link);
        String image = currentBook.getImage_link();
        shareEntity.setTitle("推荐《" + title + "》一部非常好看的小说作品");
        shareEntity.setLink(link);
        shareEntity.setContent(content);
        shareEntity.setImage(image);
        shareEntity.setShowid("1,2,3,4");
        ShareManager.getInstance().share(BookDetailActivity.this, shareEntity, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    @Subscribe
    public void onEventMainThread(ComicEvent comicEvent) {
        switch (comicEvent.getType()) {
            case 10001:
                try {
                    if (BookInfoMod.getInstance().isExistsInShelf(Integer.parseInt(bookId)) == 1) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    Logger.info(TAG, "onEventMainThread NumberFormatException");
                }
                String bookidStr = comicEvent.getData();
                if (bookId.equals(bookidStr)) {
                    addComicToShelf();
                }
                break;
            default:
                break;
        }
    }

}
