/*
 * Shows the comic channel page: a header with an image banner and a flipping text-link strip,
 * above a list of tappable modules. With a cached response, read when the view is built, loadData
 * renders it after 200 ms and then fetches under the pull spinner. Without one, the fetch runs
 * directly and drives the page's loading state. Each successful response replaces channelResponse,
 * and renderResponse pushes its modules, banners and links into their views. bannerCount, set by
 * showBanners, decides whether the banner auto-turns, including on resume and pause.
 */
package com.alretec.reader.comic.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.activity.BaseTitleActivity;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.comic.adapter.ComicChannelAdapter;
import com.alretec.reader.comic.adapter.TextLinkAdapter;
import com.alretec.reader.comic.entity.ComicChannelEntity;
import com.alretec.reader.comic.entity.response.ComicChannelResponse;
import com.alretec.reader.comic.purchase.ComicChannelManager;
import com.alretec.reader.comic.view.ComicBannerHolder;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.banner.ConvenientBanner;
import com.alretec.reader.views.banner.VerticalBannerView;
import com.alretec.reader.views.banner.holder.BannerHolderCreator;
import com.alretec.reader.views.banner.listener.BannerPageChangeListener;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;

import java.util.List;

/**
 * 漫画频道页
 */
public class ComicChannelActivity extends BaseTitleActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 下拉刷新布局View
     */
    @BindView(R.id.pullrefreshlayout) Base2345SwipeRefreshLayout mSwipeView;

    /**
     * 内容列表View
     */
    @BindView(R.id.loadmore_recyclerview) LoadMoreRecycerView mListView;

    /**
     * Banner View
     */
    private ConvenientBanner banner;

    /**
     * 文字链接列表View
     */
    private VerticalBannerView verticalBanner;

    /**
     * 文字链接列表适配器
     */
    private TextLinkAdapter textLinkAdapter;

    /**
     * 当前显示的数据
     */
    private ComicChannelResponse channelResponse = null;

    /**
     * Banner数量
     */
    private int bannerCount;

    /**
     * 适配器
     */
    private ComicChannelAdapter channelAdapter;

    /**
     * The banner and text-link views live in a separately inflated header that is added to the
     * list, so they scroll with its content.
     */
    @Override protected View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_comic_channel, null);
        ButterKnife.bind(this, contentView);

        LinearLayout headerView = (LinearLayout) View.inflate(getApplicationContext(), R.layout.layout_comic_channel_header, null);
        banner = (ConvenientBanner) headerView.findViewById(R.id.convenientbanner);
        verticalBanner = (VerticalBannerView) headerView.findViewById(R.id.textlink_banner);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Banner height is seven twenty-fourths of the screen width, dropping any fraction. For
        // example, a 1080-pixel width gives 1080 * 7 / 24 = 315 pixels.
        int height = dm.widthPixels * 7 / 24;
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        banner.setLayoutParams(parmas);
        // The banner stays hidden until a response brings at least one banner.
        banner.setVisibility(View.GONE);

        textLinkAdapter = new TextLinkAdapter(this);
        verticalBanner.setAdapter(textLinkAdapter);

        mSwipeView.setOnRefreshListener(this);

        mSwipeView.setEnabled(true);
        mListView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL, 0));
        mListView.setItemAnimator(null);
        channelAdapter = new ComicChannelAdapter(getApplicationContext());
        mListView.setAdapter(channelAdapter);
        channelAdapter.setDelegateAdapter(mListView.getRealAdapter());
        channelAdapter.setOnItemClickListener(new ComicChannelAdapter.OnItemClickListener() {

            // Reports the item's statistics string when present. Links for which isReaderScheme is
            // true open as deep links, and all others open as URLs.
            @Override public void onItemClick(ComicChannelEntity.ModuleItem item) {
                if (item != null) {
                    String scheme = item.getStatistics();
                    if (!TextUtils.isEmpty(scheme)) {
                        CommonMethod.reportEvent(ComicChannelActivity.this, scheme);
                    }
                    if (CommonMethod.isReaderScheme(item.getLink())) {
                        CommonMethod.openDeepLink(ComicChannelActivity.this, item.getLink());
                    } else {
                        CommonMethod.openUrl(ComicChannelActivity.this, item.getLink());
                    }
                }
            }

            // Unlike items, the more link only ever opens as a deep link, and only when it is
            // non-empty.
            @Override public void onMoreClick(ComicChannelEntity.ModuleMore more) {
                if (more != null && !TextUtils.isEmpty(more.getLink())) {
                    CommonMethod.openDeepLink(ComicChannelActivity.this, more.getLink());
                }
            }
        });

        mListView.addHeaderView(headerView);
        mListView.setHeaderEnable(true);
        mListView.setLoadingMore(false);

        setupSlidingPane();
        return contentView;
    }

    /**
     * 页面载入
     */
    private void setupSlidingPane() {
        // Resets the banner count and reads any cached channel into pendingResponse, which
        // loadData checks to choose its path.
        bannerCount = 0;
        loadCachedResponse();
    }

    /**
     * 缓存中读取的数据
     */
    private ComicChannelResponse pendingResponse;

    /**
     * 载入缓存数据
     */
    private void loadCachedResponse() {
        // load cached response;
        pendingResponse = ComicChannelManager.getInstance().loadCachedChannel();
    }

    /**
     * 是否存在缓存数据
     *
     * @return boolean
     */
    private boolean hasCachedResponse() {
        return pendingResponse != null;
    }

    /**
     * 加载列表
     */
    private void renderResponse() {
        // Rendering is skipped when there is no response or its data is null, which leaves
        // whatever was shown before.
        if (channelResponse != null) {
            ComicChannelEntity channelEntity = channelResponse.getData();
            if (channelEntity != null) {
                /**
                 * 如果当前获取到的Entity有效, 则更新列表内容并刷新
                 */
                channelAdapter.setModules(channelEntity.getModules());
                /**
                 * 更新Banner区, 文字链接区
                 */
                showBanners(channelEntity.getBanners());
                showTextLinks(channelEntity.getLinks());
            }
        }
    }

    /**
     * 显示可滑动切换的图片
     *
     * @param banners 图片布局列表
     */
    private void showBanners(final List<ComicChannelEntity.Banner> banners) {
        if (banners != null && banners.size() > 0) {
            // The recorded count is what onResume and onPause check before restarting or stopping
            // the turning.
            bannerCount = banners.size();
            banner.setVisibility(View.VISIBLE);
            banner.setPages(new BannerHolderCreator<ComicBannerHolder>() {

                @Override public ComicBannerHolder createHolder() {
                    return new ComicBannerHolder();
                }
            }, banners).setPageIndicator(new int[]{
                    R.drawable.channel_page_indicator, R.drawable.channel_page_indicator_focused
            }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setOnItemClickListener(new BannerPageChangeListener() {
                // A tap on a page reports it and opens its link.
                @Override public void onItemClick(int index) {
                    // index is used against the banners list captured here, so it refers to the
                    // pages handed to setPages.
                    if (!TextUtils.isEmpty(banners.get(index).getStatistics())) {
                        CommonMethod.reportEvent(ComicChannelActivity.this, banners.get(index).getStatistics());
                    }
                    String link = banners.get(index).getLink();
                    if (CommonMethod.isReaderScheme(link)) {
                        CommonMethod.openDeepLink(ComicChannelActivity.this, banners.get(index).getLink());
                    } else {
                        CommonMethod.openUrl(ComicChannelActivity.this, link);
                    }
                }
            });
            // A single page stays still; two or more turn every 3000 ms.
            if (1 < bannerCount) {
                banner.startTurning(3000L);
            }
        } else {
            // Zeroing the count keeps onResume from restarting turning on a hidden banner.
            bannerCount = 0;
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * 加载文字链接列表
     *
     * @param links 文字链接列表
     */
    private void showTextLinks(List<ComicChannelEntity.TextLink> links) {
        // The strip flips only when links were supplied; an empty or null list hides it instead.
        if (links != null && links.size() > 0) {
            verticalBanner.setVisibility(View.VISIBLE);
            textLinkAdapter.setLinks(links);
            verticalBanner.startFlipping();
        } else {
            verticalBanner.setVisibility(View.GONE);
        }
    }

    /**
     * LOAD_INIT, LOAD_FROM_CACHE and LOAD_REFRESH tell requestChannel's callback which path it
     * serves. Only LOAD_INIT changes the loading state on success or error. Only the other two end
     * the pull spinner when the request finishes.
     */
    private static final int LOAD_INIT = 0;

    private static final int LOAD_FROM_CACHE = 1;

    private static final int LOAD_REFRESH = 2;

    /**
     * This must be a constant value because the switch in handler uses it as a case label.
     */
    private final int renderMessage = 1;

    /**
     * The handler is created with the activity, so the delayed render runs on the thread that
     * built it.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case renderMessage:
                    onCachedLoaded();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the cached data first, then posts a refresh under the spinner. Because LOAD_FROM_CACHE
     * is used, a failed fetch keeps the cached content instead of switching to the error state.
     */
    private void onCachedLoaded() {
        setLoadingState(StateLayout.LoadState.SUCCEED);
        channelResponse = pendingResponse;
        renderResponse();
        mSwipeView.post(new Runnable() {
            @Override public void run() {
                mSwipeView.setRefreshing(true);
                requestChannel(LOAD_FROM_CACHE);
            }
        });
    }

    @Override protected void loadData() {
        if (hasCachedResponse()) {
            // With a cache, rendering is delayed 200 ms through handler. With no cache, the first
            // fetch uses LOAD_INIT and shows no spinner.
            handler.sendEmptyMessageDelayed(renderMessage, 200);
        } else {
            requestChannel(LOAD_INIT);
        }
    }

    /**
     * 请求网络数据
     */
    private void requestChannel(final int loadType) {
        ComicChannelManager.getInstance().fetchChannel(new RequestCallback() {
            @Override public void onStart() {
            }

            @Override public void onError(int statusCode, String error) {
                if (loadType == LOAD_INIT) {
                    setLoadingState(StateLayout.LoadState.ERROR);
                }
            }

            @Override public void onFinish() {
                // LOAD_INIT never shows the spinner, so only the other two types turn it off.
                if (loadType == LOAD_REFRESH || loadType == LOAD_FROM_CACHE) {
                    mSwipeView.setRefreshing(false);
                }
            }

            @Override public void onSuccess(Object responseInfo) {
                if (loadType == LOAD_INIT) {
                    setLoadingState(StateLayout.LoadState.SUCCEED);
                }
                // The result is cast to ComicChannelResponse and replaces whatever was shown,
                // whether cached or fetched.
                channelResponse = (ComicChannelResponse) responseInfo;
                renderResponse();
            }
        });
    }

    @Override protected String getTitle2() {
        return "漫画频道";
    }

    @Override protected void onResume() {
        super.onResume();
        // Turning restarts only for a visible banner with more than one page, matching the rule in
        // showBanners.
        if (banner != null && banner.getViewPager() != null && banner.getVisibility() == View.VISIBLE && bannerCount > 1) {
            banner.startTurning(3000L);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // The same condition stops the turning while the page is not in front.
        if (banner != null && banner.getViewPager() != null && banner.getVisibility() == View.VISIBLE && bannerCount > 1) {
            banner.stopTurning();
        }
    }

    @Override public void onRefresh() {
        requestChannel(LOAD_REFRESH);
    }
}
