/*
 * Shows discovery panels and a banner carousel. Data comes from DiscoveryMod, and a cached copy is
 * read in onCreate. loadData shows the cached panels and banners right away and refreshes in the
 * background with the spinner on, or it does a first load with no cache. The mode passed to
 * loadDiscovery decides whether results change the state layout or just clear the spinner. The
 * adapter calls back with the bound banner, and the stored banner and count let the page hooks
 * start and stop auto-turning. Clicks are throttled and reported, then opened as a deep link or as
 * a target.
 */
package com.alretec.reader.frgt.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.adapter.user.DiscoveryAdapter;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.DiscoveryEntity;
import com.alretec.reader.entities.DiscoveryItemEntity;
import com.alretec.reader.fragment.BaseShelfFragment;
import com.alretec.reader.models.DiscoveryMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.banner.ConvenientBanner;
import com.alretec.reader.views.recyclerview.decoration.DividerDecoration;

/**
 * 发现页
 */
public class DiscoveryFragment extends BaseShelfFragment implements SwipeRefreshLayout.OnRefreshListener,
        DiscoveryAdapter.OnDiscoveryClickListener {
    private static final String TAG = "DiscoveryFragment";
    
    /**
     * FIRST_LOAD is the only mode whose results set the state layout. The two refresh modes only
     * clear the spinner when they finish.
     */
    private static final int MODE_FIRST_LOAD = 0; // 首次加载
    private static final int MODE_CACHED_REFRESH = 1; // 通过缓存加载，后台更新
    private static final int MODE_PULL_REFRESH = 2; // 下拉刷新


    private static DiscoveryFragment instance = null;

    @BindView(R.id.listView)
    RecyclerView mListView;
    @BindView(R.id.swipeView)
    Base2345SwipeRefreshLayout mSwipeView;

    private DiscoveryAdapter adapter;

    /**
     * Read once in onCreate and never replaced by later loads, so hasContent keeps the answer it
     * had at creation.
     */
    private DiscoveryEntity cachedEntity;
    private ConvenientBanner banner;
    /**
     * The item count reported with the banner. Auto-turning is started or stopped only when it is
     * above 1.
     */
    private int bannerCount;

    public static DiscoveryFragment getInstance() {
        if (instance == null)
            instance = new DiscoveryFragment();
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache is read before the views exist, so loadData can fill the adapter without
        // waiting for the network.
        cachedEntity = DiscoveryMod.getInstance().getCacheData();
    }

    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discovery, null);
        ButterKnife.bind(this, view);

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new DiscoveryAdapter(getActivity());
        mListView.addItemDecoration(new DividerDecoration(getActivity(), 1, 1));
        mListView.setAdapter(adapter);

        // The adapter reports banner clicks, list item clicks and the bound banner back here.
        adapter.setListener(this);
        mSwipeView.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected void loadData() {
        // With a cache, the adapter is filled at once and a background refresh follows. Without
        // one, the first load sets SUCCEED or ERROR.
        if (hasContent()) {
            adapter.setData(cachedEntity.getPanel(), cachedEntity.getBanner());
            // Posting lets the swipe view show the spinner after its queued work, and the refresh
            // starts in the same step.
            mSwipeView.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeView.setRefreshing(true);
                    loadDiscovery(MODE_CACHED_REFRESH);
                }
            });
        } else {
            loadDiscovery(MODE_FIRST_LOAD);
        }
    }

    @Override
    protected boolean hasContent() {
        return cachedEntity != null;
    }

    @Override
    protected String getTitle() {
        return getActivity().getResources().getString(R.string.discovery_title);
    }

    @Override
    public void onRefresh() {
        loadDiscovery(MODE_PULL_REFRESH);
    }

    @Override
    public void onPageInvisible() {
        Logger.debug(TAG, "onBackground called");
        // Turning is only stopped when the banner and its pager exist, the banner is visible, and
        // there is more than one item.
        if (banner != null && banner.getViewPager() != null && banner.getVisibility() == View.VISIBLE && bannerCount > 1) {
            Logger.debug(TAG, "stopTurning called");
            banner.stopTurning();
        }
    }

    @Override
    public void onPageVisible() {
        Logger.debug(TAG, "onForground called");
        if (banner != null && banner.getViewPager() != null && banner.getVisibility() == View.VISIBLE && bannerCount > 1) {
            Logger.debug(TAG, "startTurning called");
            // Restarts turning under the same conditions used when the page was hidden, so one
            // banner state applies in both directions.
            banner.startTurning(3000L);
        }
    }

    @Override
    public void onBannerItemClick(DiscoveryItemEntity data) {
        // A click is handled only when checkThrottle(500L) returns false. Banner clicks report the
        // item's statistics value, while list clicks report a prefix plus the title.
        if (data != null && !CommonMethod.checkThrottle(500L)) {
            CommonMethod.reportEvent(getActivity(), data.getStatistics());
            openItem(data);
        }
    }

    @Override
    public void onItemClick(View parent, DiscoveryItemEntity data) {
        if (data != null && !CommonMethod.checkThrottle(500L)) {
            CommonMethod.reportEvent(getActivity(), getActivity().getResources().getString(R.string.discovery_hot_event_name_prefix) + data.getTitle());
            openItem(data);
        }
    }

    @Override
    public void onBannerBound(ConvenientBanner banner, int size) {
        this.banner = banner;
        this.bannerCount = size;

        // Sizing is skipped when the banner is null, has no items, or the fragment is detached
        // from its activity.
        if (this.banner != null && this.bannerCount > 0 && isAdded() && getActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The height is a fixed fraction of the screen width, in integer maths. For example, a
            // width of 1080 gives 1080 * 7 / 24 = 315 pixels.
            int height = dm.widthPixels * 7 / 24;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            this.banner.setLayoutParams(params);
            ((MainActivity) getActivity()).addIgnoredView(this.banner);
            // The line above casts the host activity to MainActivity, so under any other activity
            // it would throw ClassCastException.
            this.banner.setIgnoreSwipeView(mSwipeView);
        }
    }

    private void openItem(DiscoveryItemEntity data) {
        if (data != null) {
            String link = data.getLink();
            int bookid = data.getParam();
            int type = data.getType();
            // Links in the reader scheme open as deep links. Any other link goes to openTarget,
            // together with the item's param as the book id and its type.
            if (CommonMethod.isReaderScheme(link)) {
                CommonMethod.openDeepLink(getActivity(), link);
            } else {
                CommonMethod.openTarget(getActivity(), link, bookid, type);
            }
        }
    }

    private void loadDiscovery(final int mode) {
        DiscoveryMod.getInstance().getDiscoveryList(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Refresh errors leave the content already shown and the state layout unchanged.
                if (mode == MODE_FIRST_LOAD) {
                    setState(StateLayout.LoadState.ERROR);
                }
            }

            @Override
            public void onFinish() {
                // A first load never turned the spinner on, so it leaves it alone.
                if (mode == MODE_PULL_REFRESH || mode == MODE_CACHED_REFRESH) {
                    mSwipeView.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(Object data) {
                // SUCCEED is set even if the result turns out to be null.
                if (mode == MODE_FIRST_LOAD) {
                    setState(StateLayout.LoadState.SUCCEED);
                }

                // The result is shown, but it is not stored into cachedEntity.
                DiscoveryEntity entity = (DiscoveryEntity) data;
                if (entity != null) {
                    adapter.setData(entity.getPanel(), entity.getBanner());
                }
            }
        });
    }
}
