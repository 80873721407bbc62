/*
 * Shows the pages of one comic chapter in a RecyclerView and moves between chapters. On start the
 * chapter list is loaded, then openChapter picks a source. A cached chapter directory is scanned
 * into a PageSource and its pages are decoded locally. Otherwise, after a mobile-data prompt where
 * needed, the buy presenter is asked for the chapter and answers through the BuyContract.View2
 * callbacks with pages, a buy or recharge prompt, or nothing. The adapter reads the shared
 * pageSource and onlinePages, and pageSource wins when both are set. EventBus events drive chapter
 * changes and the network prompt.
 */
package com.alretec.reader.comic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookinfo.BookDownloadInfo;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.comic.entity.ComicChapterBuyInfoEntity;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.comic.model.ChapterLoader;
import com.alretec.reader.comic.purchase.BuyChapterPresenter;
import com.alretec.reader.comic.purchase.BuyContract;
import com.alretec.reader.comic.source.DirectoryPageSource;
import com.alretec.reader.comic.source.PageSource;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.comic.util.ComicFileUtil;
import com.alretec.reader.comic.view.BrightnessView;
import com.alretec.reader.comic.view.dialog.AddToShelfDialog;
import com.alretec.reader.comic.view.dialog.BaseDialog;
import com.alretec.reader.comic.view.dialog.BuySingleChapterDialog;
import com.alretec.reader.comic.view.dialog.DialogManager;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.km.easyhttp.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 漫画阅读页：一话的各页取自已下载章节的目录（DirectoryPageSource），否则从服务端取（收费章节先购买）；
 * 上下滚动或左右翻页（设置页选择），目录、设置、亮度、下载、加入书架
 */
public class ComicActivity extends BaseActivity implements BuyContract.View2 {

    private static final String TAG = "ComicActivity";
    /**
     * onActivityResult reapplies the read mode only for this request code together with result
     * code 1001.
     */
    private static final int REQUEST_SETTING = 1;

    private RecyclerView pageList;
    private TextView emptyView;
    private TextView pageInfoView;
    private TextView titleView;
    private View topBar;
    private View bottomBar;
    private BrightnessView brightnessView;

    private int comicId;
    private String chapterId;
    private BaseBook book;
    private ArrayList<ComicChapter> chapters;
    /**
     * Passed to the presenter in onInitView, so the chapter list and the buy requests go through
     * the same loader.
     */
    private final ChapterLoader chapterLoader = new ChapterLoader();
    /**
     * Assigned only in setPresenter. onInitView creates the presenter without keeping the
     * reference, so this field stays null until that callback runs, and onInitData already calls
     * it.
     */
    private BuyContract.Presenter presenter;
    private DialogManager dialogManager;

    /** 已下载章节的页来源；为 null 时显示 onlinePages */
    private PageSource pageSource;
    /**
     * Page list from the server. The adapter uses it only while pageSource is null.
     */
    private ArrayList<BookDownloadInfo> onlinePages;
    private final PageAdapter adapter = new PageAdapter();
    /**
     * Kept so the current snap helper can be detached when the read mode changes. It is null in
     * scrolling mode.
     */
    private PagerSnapHelper snapHelper;

    /** 移动网络下已确认继续阅读 */
    private boolean mobileConfirmed;
    /** 等待流量提示确认的章节 */
    private String pendingChapterId;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_comic);
        setSwipeBackEnable(false);
        // Paired with unregister in onDestroy so that events stop reaching this activity once it
        // is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onInitView() {
        pageList = (RecyclerView) findViewById(R.id.rv_comic_pages);
        emptyView = (TextView) findViewById(R.id.tv_comic_empty);
        pageInfoView = (TextView) findViewById(R.id.tv_comic_page_info);
        titleView = (TextView) findViewById(R.id.tv_comic_title);
        topBar = findViewById(R.id.ll_comic_top_bar);
        bottomBar = findViewById(R.id.ll_comic_bottom_bar);
        brightnessView = (BrightnessView) findViewById(R.id.comic_brightness_view);
        brightnessView.setActivity(this);

        pageList.setAdapter(adapter);
        // Each scroll step recomputes the page counter from the first visible item.
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updatePageInfo();
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBar(v.getId());
            }
        };
        // All seven bar buttons share one listener, and onClickBar dispatches on the view id.
        int[] buttons = {R.id.bt_comic_back, R.id.bt_comic_download, R.id.bt_comic_prev, R.id.bt_comic_catalog,
                R.id.bt_comic_brightness, R.id.bt_comic_setting, R.id.bt_comic_next};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clickListener);
        }

        SharedPreferences prefs = MainApplication.getSharePrefer();
        // A saved brightness is applied only when the flag is stored as false; with no stored
        // flag, the default true leaves the system brightness alone. When it is applied, a missing
        // value falls back to the system brightness.
        if (!prefs.getBoolean("is_sys_night_brightness", true)) {
            DensityUtil.setBrightness(this, prefs.getInt("COMIC_BRIGHT_VALUE", DensityUtil.getSystemBrightness()));
        }

        // Dialogs are created here so that later showDialog and findDialog calls find them by tag.
        // Several findDialog results are cast to a concrete type, so every tag used later must be
        // ensured first.
        dialogManager = new DialogManager(this);
        dialogManager.ensureDialog(DialogManager.DIALOG_COMIC_LOADING);
        dialogManager.ensureDialog(DialogManager.DIALOG_BUY_SINGLE_CHAPTER);
        dialogManager.ensureDialog(DialogManager.DIALOG_RECHARGE);
        dialogManager.ensureDialog(DialogManager.DIALOG_COMIC_NETWORK_TIPS);
        dialogManager.ensureDialog(DialogManager.DIALOG_ADD_TO_SHELF);
        new BuyChapterPresenter(chapterLoader, this);
    }

    @Override
    protected void onInitData() {
        Intent intent = getIntent();
        // comic_id defaults to 0 when it is absent. A missing book falls back to a bare BaseBook
        // with that id and book type "4".
        comicId = intent.getIntExtra("comic_id", 0);
        chapterId = intent.getStringExtra("chapter_id");
        book = (BaseBook) intent.getSerializableExtra("comic_book");
        if (book == null) {
            book = new BaseBook();
            book.setId(comicId);
            book.setBookType("4");
        }
        // Only the auto-buy flag is taken from the stored record; the rest of the book passed in
        // is kept.
        BaseBook saved = BookInfoMod.getInstance().getBookInfo(comicId, "4");
        if (saved != null) {
            book.setIsAutoBuyNext(saved.getIsAutoBuyNext());
        }
        // The chapter is chosen in this order: the intent's chapter_id, then the book's saved
        // chapter, then the first chapter once the list has loaded.
        if (TextUtils.isEmpty(chapterId)) {
            chapterId = book.getChapterID();
        }
        presenter.setBook(book);
        // The read mode is applied before chapters load, so the list has a layout manager by the
        // time pages are shown.
        applyReadMode();
        loadChapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closing the page source here releases the open cached chapter when the activity is
        // destroyed.
        closePageSource();
        CommonMethod.sendShelfRefreshBroadcast(this);
    }

    /**
     * 左右翻页（横向、整页吸附）只在设置为翻页模式且竖屏时使用，否则上下滚动
     */
    private void applyReadMode() {
        // Horizontal paging needs both settings: read mode PAGE_MODE and the left-right switch. If
        // either is off, the pages scroll vertically.
        boolean pageMode = ComicFileUtil.getReadMode(this) == ComicCacheConfig.ReadMode.PAGE_MODE
                && ComicFileUtil.isLeftRightModeOn(this);
        // The first visible position is read from the old layout manager before it is replaced and
        // is restored at the end, so switching modes keeps the same page. On the first call there
        // is no manager yet, so it is 0.
        int position = currentPage();
        pageList.setLayoutManager(new LinearLayoutManager(this,
                pageMode ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        // The old helper is detached first because a RecyclerView takes only one fling listener,
        // and attaching a second helper while one is attached throws.
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
        if (pageMode) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(pageList);
        }
        pageList.scrollToPosition(position);
    }

    private int currentPage() {
        RecyclerView.LayoutManager layoutManager = pageList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition returns -1 when nothing is laid out. max clamps that to
            // 0, so the counter never shows 0/n.
            return Math.max(0, ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
        }
        return 0;
    }

    private void loadChapters() {
        chapterLoader.loadChapters(comicId, new ChapterLoader.LoadCallback<ArrayList<ComicChapter>>() {
            @Override
            public void onSuccess(ArrayList<ComicChapter> result) {
                chapters = result;
                // Falls back to the first chapter only when no id was given. An empty list leaves
                // the id empty, and openChapter then shows the empty state.
                if (TextUtils.isEmpty(chapterId) && !result.isEmpty()) {
                    chapterId = result.get(0).getChapterId();
                }
                openChapter(chapterId);
            }

            @Override
            public void onError() {
                // On error the chapter is still opened, so cached or online pages can show without
                // the catalog. In that case titles fall back to the book title, and prev/next do
                // nothing because chapterIndex returns -1.
                openChapter(chapterId);
            }
        });
    }

    /**
     * 已下载的章节从缓存目录读；否则联网取（移动网络先提示流量）
     */
    private void openChapter(String id) {
        if (TextUtils.isEmpty(id)) {
            showNoChapterData();
            return;
        }
        // The id is recorded on both the activity and the book before a source is chosen, so it
        // stays current even when the buy flow takes over.
        chapterId = id;
        book.setChapterID(id);
        titleView.setText(chapterTitle(id));
        // The cached path is cacheDir + comicId + "/" + id. For comic 12, chapter "305", it is
        // cacheDir + "12/305", so cacheDir must end with a separator.
        File chapterDir = new File(ComicCacheConfig.cacheDir + comicId + "/" + id);
        if (chapterDir.isDirectory()) {
            DirectoryPageSource source = new DirectoryPageSource();
            // A scan error is only logged. A directory that yields no pages falls through to the
            // online path.
            try {
                source.scanDirectory(chapterDir);
            } catch (IOException e) {
                Logger.error(TAG, "scan " + chapterDir + " failed: " + e);
            }
            if (source.getPageCount() > 0) {
                // The old source is closed only once the new one has pages, so a cache miss keeps
                // whatever is showing until the online answer arrives.
                closePageSource();
                pageSource = source;
                onlinePages = null;
                showPages();
                return;
            }
        }
        int networkType = NetworkUtils.getNetworkType(this);
        // The prompt appears on any connection that is neither Wi-Fi nor none, until it is
        // confirmed once. After that, mobileConfirmed stays true for the life of the activity.
        // With no network the request is sent without a prompt.
        if (networkType != NetworkUtils.NETWORK_WIFI && networkType != NetworkUtils.NETWORK_NONE && !mobileConfirmed) {
            // Only the latest chapter waits here; opening another chapter before answering
            // replaces it.
            pendingChapterId = id;
            dialogManager.showDialog(DialogManager.DIALOG_COMIC_NETWORK_TIPS);
            return;
        }
        requestOnline(id);
    }

    private void requestOnline(String id) {
        showLoading();
        // Sends "1" only when the book's auto-buy flag is exactly "1". Any other value, including
        // null, sends "0".
        presenter.requestBuyInfo(comicId, id, "1".equals(book.getIsAutoBuyNext()) ? "1" : "0");
    }

    private String chapterTitle(String id) {
        if (chapters != null) {
            for (ComicChapter chapter : chapters) {
                // openChapter only calls this with a non-empty id, so chapters whose id is null
                // simply never match.
                if (id.equals(chapter.getChapterId())) {
                    return chapter.getTitle();
                }
            }
        }
        return book.getTitle();
    }

    private int chapterIndex() {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                // Returns -1 when the list is not loaded or the current id is not in it, which
                // makes prev and next do nothing.
                if (chapters.get(i).getChapterId().equals(chapterId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void openSiblingChapter(int step) {
        int index = chapterIndex();
        if (index < 0) {
            return;
        }
        // Steps by position in the loaded list. At index 0, a step of -1 gives -1 and shows the
        // first-chapter toast. At the last index, a step of 1 reaches size and shows the
        // last-chapter toast.
        int target = index + step;
        if (target < 0) {
            ToastUtil.show("已是第一话");
        } else if (target >= chapters.size()) {
            ToastUtil.show("已是最后一话");
        } else {
            openChapter(chapters.get(target).getChapterId());
        }
    }

    private void onClickBar(int id) {
        if (id == R.id.bt_comic_back) {
            onBackPressedInReader();
        } else if (id == R.id.bt_comic_download) {
            // The download, catalog and settings screens all receive the comic id as a string, not
            // as an int.
            CommonMethod.openComicDownload(this, String.valueOf(comicId), "comic_src_reader");
        } else if (id == R.id.bt_comic_prev) {
            openSiblingChapter(-1);
        } else if (id == R.id.bt_comic_next) {
            openSiblingChapter(1);
        } else if (id == R.id.bt_comic_catalog) {
            Intent intent = new Intent(this, ComicCatalogActivity.class);
            intent.putExtra(ComicCatalogActivity.comicIdKey, String.valueOf(comicId));
            intent.putExtra(ComicCatalogActivity.chapterIdKey, chapterId);
            startActivity(intent);
        } else if (id == R.id.bt_comic_brightness) {
            // The bars are hidden when the brightness panel opens; tapping a page toggles them
            // again.
            setBarsVisible(false);
            brightnessView.show();
        } else if (id == R.id.bt_comic_setting) {
            Intent intent = new Intent(this, ComicSettingActivity.class);
            intent.putExtra(ComicSettingActivity.EXTRA_COMIC_ID, String.valueOf(comicId));
            // Started for a result so that onActivityResult can reapply the read mode and the
            // auto-buy flag.
            startActivityForResult(intent, REQUEST_SETTING);
        }
    }

    private void setBarsVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showPages() {
        // Dismisses every dialog, including the loading one, then rebinds from the current source
        // and jumps to the first page.
        dialogManager.dismissAll();
        emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        pageList.scrollToPosition(0);
        updatePageInfo();
    }

    private void clearPages(String message) {
        // Drops both sources so that getItemCount returns 0 and only the message shows.
        closePageSource();
        onlinePages = null;
        adapter.notifyDataSetChanged();
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
        updatePageInfo();
    }

    private void updatePageInfo() {
        int count = adapter.getItemCount();
        // Shows the one-based position over the count: first visible index 4 of 20 pages gives
        // 5/20. It is empty when there are no pages.
        pageInfoView.setText(count == 0 ? "" : (currentPage() + 1) + "/" + count);
    }

    private void closePageSource() {
        if (pageSource != null) {
            try {
                pageSource.close();
            } catch (IOException e) {
                Logger.error(TAG, "close failed: " + e);
            }
            // Set to null even when close fails, so the adapter switches to onlinePages and the
            // same source is not closed again.
            pageSource = null;
        }
    }

    /**
     * 按屏幕宽度缩小解码
     */
    private Bitmap decodePage(int index) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds, so each page is opened twice: once for
            // its size and once for its pixels.
            options.inJustDecodeBounds = true;
            InputStream in = pageSource.openPage(index);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            int width = getResources().getDisplayMetrics().widthPixels;
            options.inSampleSize = 1;
            // inSampleSize doubles while the halved width still reaches the screen width, so the
            // decoded page stays at least as wide as the screen. For a 4000px page on a 1080px
            // screen, 4000/2=2000≥1080 sets 2, then 4000/4=1000<1080 stops, giving a 2000px
            // bitmap. The width>0 check keeps the loop from running forever.
            while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = pageSource.openPage(index);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any read failure returns null, and setImageBitmap(null) leaves that page blank.
            Logger.error(TAG, "page " + index + " failed: " + e);
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 from settings re-lays out the list in the chosen mode and rereads the
        // stored auto-buy flag; any other result changes nothing.
        if (requestCode == REQUEST_SETTING && resultCode == 1001) {
            applyReadMode();
            BaseBook saved = BookInfoMod.getInstance().getBookInfo(comicId, "4");
            if (saved != null) {
                book.setIsAutoBuyNext(saved.getIsAutoBuyNext());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed and routed to onBackPressedInReader, so the default back
            // handling never runs.
            onBackPressedInReader();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 先关亮度面板、弹窗；未在书架的漫画先询问是否加入书架
     */
    private void onBackPressedInReader() {
        // Each back press handles one layer, in this order: the brightness panel, then the top
        // visible dialog, then the add-to-shelf prompt when the book is not on the shelf, then
        // leaving.
        if (brightnessView.isPanelVisible()) {
            brightnessView.hide();
        } else if (dialogManager.hasVisibleDialogs()) {
            dialogManager.popVisibleDialog();
        } else if (!presenter.isBookOnShelf()) {
            ((AddToShelfDialog) dialogManager.findDialog(DialogManager.DIALOG_ADD_TO_SHELF)).setCallback(presenter);
            // The shelf dialog gets the presenter as its callback just before it is shown.
            dialogManager.showDialog(DialogManager.DIALOG_ADD_TO_SHELF);
        } else {
            setExitSwichLayout();
        }
    }

    @Subscribe
    public void onEventMainThread(ComicEvent event) {
        switch (event.getType()) {
            case 50001:
                // The event data is taken as a chapter id and opened through the usual
                // cache-then-online path.
                openChapter(event.getData());
                break;
            case 30005:
                // Drops the waiting chapter. If no pages are showing, the empty state appears.
                pendingChapterId = null;
                if (adapter.getItemCount() == 0) {
                    showNoChapterData();
                }
                break;
            case 30006:
                // Keeps the confirmation for the rest of the activity's life and sends the waiting
                // request, if there is one.
                mobileConfirmed = true;
                if (pendingChapterId != null) {
                    String id = pendingChapterId;
                    pendingChapterId = null;
                    requestOnline(id);
                }
                break;
            case 20001:
                // Reopens the current chapter, checking the cache again first.
                openChapter(chapterId);
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////BuyContract.View2//////////////////////////////

    @Override
    public void setPresenter(BuyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        dialogManager.showDialog(DialogManager.DIALOG_COMIC_LOADING);
    }

    @Override
    public void hideLoading() {
        // This dismisses every dialog, not only the loading one.
        dialogManager.dismissAll();
    }

    @Override
    public void refreshChapters() {
        // Marks the loader's list stale so that this load fetches it again. A result only replaces
        // chapters; an error keeps the old list.
        chapterLoader.markChaptersStale();
        chapterLoader.loadChapters(comicId, new ChapterLoader.LoadCallback<ArrayList<ComicChapter>>() {
            @Override
            public void onSuccess(ArrayList<ComicChapter> result) {
                chapters = result;
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void showBuyDialog(ComicChapterBuyInfoEntity buyInfo, String tag) {
        dialogManager.dismissAll();
        // Pages are cleared before the dialog opens, so the earlier chapter's pages are not left
        // showing behind it.
        clearPages("本话需购买后阅读");
        // The dialog under the tag is cast to BuySingleChapterDialog, so callers must pass a tag
        // registered with that type. An unknown tag clears the pages but shows no dialog.
        BaseDialog dialog = dialogManager.findDialog(tag);
        if (dialog != null) {
            ((BuySingleChapterDialog) dialog).setBuyListener(presenter);
            dialog.setData(buyInfo);
            dialogManager.showDialog(tag);
        }
    }

    @Override
    public void showRechargeDialog(String amount, String tag) {
        dialogManager.dismissAll();
        clearPages("余额不足，充值后阅读");
        // Same flow as the buy dialog, but the amount is the data and no listener is set.
        BaseDialog dialog = dialogManager.findDialog(tag);
        if (dialog != null) {
            dialog.setData(amount);
            dialogManager.showDialog(tag);
        }
    }

    @Override
    public void showChapterPages(ArrayList<BookDownloadInfo> pages) {
        // Closing the cached source makes the adapter read the online list.
        closePageSource();
        onlinePages = pages;
        showPages();
    }

    @Override
    public void showNoChapterData() {
        dialogManager.dismissAll();
        clearPages("暂无内容");
    }

    /**
     * 加入书架弹窗的结果（加入或不加入）之后离开阅读页
     */
    @Override
    public void closeBuyDialog() {
        dialogManager.dismissAll();
        setExitSwichLayout();
    }

    /**
     * Reads pageSource and onlinePages from the activity on every call. After either one changes,
     * the adapter must be notified, as showPages and clearPages do.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_page, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page toggles both bars, based on whether the top bar is
                    // currently visible.
                    setBarsVisible(topBar.getVisibility() != View.VISIBLE);
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Base2345ImageView imageView = (Base2345ImageView) holder.itemView;
            if (pageSource != null) {
                // Cached pages are decoded on the main thread during binding, scaled by
                // decodePage. Online pages are handed to the image view as the page's cover URI.
                imageView.setImageBitmap(decodePage(position));
            } else {
                imageView.setImageURI(onlinePages.get(position).getCover());
            }
        }

        @Override
        public int getItemCount() {
            // pageSource takes priority. With neither source set the count is 0, which also leaves
            // the page counter blank.
            if (pageSource != null) {
                return pageSource.getPageCount();
            }
            return onlinePages != null ? onlinePages.size() : 0;
        }
    }
}
