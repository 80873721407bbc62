/*
 * Builds the store tab: a header of banner, entry icons, zone images and reading-preference tags
 * above a RecyclerView feed, with every feed load going through RecommendMod and a callback that
 * drops its result once the fragment is detached. loadData shows the cached answer at once and
 * reloads the first page behind it, or lets the first load drive the page state when there is no
 * cache. Pull down prepends, the list's end appends, refresh() replaces. Visibility changes start
 * and stop the banner and trigger the posted check-in and reward popups; first-page answers may
 * offer the event popup.
 */
package com.alretec.reader.frgt.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.adapter.user.RecommendAdapter;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.DiscoveryItemEntity;
import com.alretec.reader.entities.RecommendEntity;
import com.alretec.reader.entities.response.EventIconEntryResponse;
import com.alretec.reader.entities.response.RecommendResponse;
import com.alretec.reader.entities.response.SignResponse;
import com.alretec.reader.fragment.BaseShelfFragment;
import com.alretec.reader.models.RecommendMod;
import com.alretec.reader.models.SignMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.Base2345SwipeRefreshLayout;
import com.alretec.reader.views.StateLayout;
import com.alretec.reader.views.banner.ConvenientBanner;
import com.alretec.reader.views.banner.holder.BannerHolderCreator;
import com.alretec.reader.views.banner.holder.BannerItemHolder;
import com.alretec.reader.views.banner.listener.BannerPageChangeListener;
import com.alretec.reader.views.popup.popupwindondialog.RecommendEventPopup;
import com.alretec.reader.views.popup.popupwindondialog.SendCurrencyPopup;
import com.alretec.reader.views.popup.popupwindondialog.SignSuccessPopup;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.google.gson.reflect.TypeToken;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 书城精选: the store tab. A header (banner, entries, zone, reading preferences) above the
 * recommendation feed of RecommendMod; pull down brings newer pages to the top, the end of the
 * list loads older ones, a double tap on the tab reloads from the first page.
 */
public class RecommendFragment extends BaseShelfFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreRecycerView.OnLoadMoreListener, RecommendAdapter.OnBookClickListener {

    /**
     * Keys for the last day the reward popup was shown and for the last event popup shown, which
     * keep each popup from repeating.
     */
    private static final String PREF_SEND_CURRENCY_DAY = "send_currency_popup_day";
    private static final String PREF_EVENT_SHOWN = "recommend_event_shown";

    /**
     * One instance shared by the app, so fields such as cachedData and ptags outlive any single
     * view of it.
     */
    private static RecommendFragment instance = null;

    private Base2345SwipeRefreshLayout swipeView;
    private LoadMoreRecycerView listView;
    private RecommendAdapter adapter;
    private ConvenientBanner banner;
    private LinearLayout entryLayout;
    private LinearLayout zoneLayout;
    private LinearLayout ptagLayout;
    private LinearLayout ptagList;
    private Base2345ImageView entryIcon;

    /**
     * The last full first-page answer, taken from RecommendMod's cache in onCreate or from the
     * latest loadFirstPage; hasContent reads it.
     */
    private RecommendEntity cachedData;
    private ArrayList<RecommendEntity.Ptag> ptags;
    /**
     * Number of banner pages last shown; turning only runs with more than one.
     */
    private int bannerCount;
    /**
     * Set by the first successful first-page load; until then refresh() lets its load drive the
     * page state.
     */
    private boolean loaded;
    /**
     * True between onPageVisible and onPageInvisible; showBanner reads it to start turning when
     * banner data arrives while the page is on screen.
     */
    private boolean visible;
    /**
     * Set before the sign request is sent, so even a failed check-in is not retried until onCreate
     * clears it.
     */
    private boolean signTried;

    public static RecommendFragment getInstance() {
        if (instance == null) {
            instance = new RecommendFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the shared fragment is created anew with each main screen, which tries the check-in again
        signTried = false;
        RecommendResponse cache = RecommendMod.getInstance().getCacheData();
        cachedData = cache != null ? cache.getData() : null;
    }

    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend, null);
        swipeView = (Base2345SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        listView = (LoadMoreRecycerView) view.findViewById(R.id.listView);
        entryIcon = (Base2345ImageView) view.findViewById(R.id.recommend_entry_icon);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_header, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        banner = (ConvenientBanner) header.findViewById(R.id.recommend_banner);
        entryLayout = (LinearLayout) header.findViewById(R.id.recommend_entry_layout);
        zoneLayout = (LinearLayout) header.findViewById(R.id.recommend_zone_layout);
        ptagLayout = (LinearLayout) header.findViewById(R.id.recommend_ptag_layout);
        ptagList = (LinearLayout) header.findViewById(R.id.recommend_ptag_list);
        header.findViewById(R.id.recommend_ptag_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethod.openUrl(getActivity(), ApiParamUtils.buildActionUrl("preference", "setPtag"));
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Banner height is 7/24 of the screen width: 1080 px wide gives 1080 * 7 / 24 = 315 px,
        // with integer division rounding down.
        banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dm.widthPixels * 7 / 24));
        // Added as an ignored view of the main screen's sliding menu, so drags that start on the
        // banner are left to the banner.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addIgnoredView(banner);
        }
        banner.setIgnoreSwipeView(swipeView);

        adapter = new RecommendAdapter(getActivity());
        adapter.setOnBookClickListener(this);
        // With no item animator, prepends and replacements change the list without animating rows.
        listView.setItemAnimator(null);
        listView.setAdapter(adapter);
        adapter.setAdapter(listView.getRealAdapter());
        listView.addHeaderView(header);
        listView.setHeaderEnable(true);
        listView.setAutoLoadMoreEnable(true);
        listView.setOnLoadMoreListener(this);
        swipeView.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected void loadData() {
        // With a cache, the cached page shows at once and the reload runs with firstLoad false so
        // the page state is left as is; the spinner is posted so it is set once the layout is
        // attached.
        if (hasContent()) {
            showData(cachedData, true);
            swipeView.post(new Runnable() {
                @Override
                public void run() {
                    swipeView.setRefreshing(true);
                    loadFirstPage(false);
                }
            });
        } else {
            // Without a cache, this load's outcome decides between the error and the success
            // state.
            loadFirstPage(true);
        }
        // Requested on every loadData, apart from the feed.
        loadEntryIcon();
    }

    @Override
    protected boolean hasContent() {
        return cachedData != null;
    }

    @Override
    protected String getTitle() {
        return getActivity().getResources().getString(R.string.recommend_title);
    }

    /**
     * Reloads from the first page (double tap on the tab, new reading preferences).
     */
    public void refresh() {
        // Does nothing until getContentView has built the views.
        if (swipeView == null || listView == null) {
            return;
        }
        listView.scrollToPosition(0);
        swipeView.setRefreshing(true);
        // Before any successful load the page state follows this load, so a refresh from the error
        // state can turn it to success.
        loadFirstPage(!loaded);
    }

    /**
     * Takes the reading preferences a web page reports ("taglist", a JSON array of tags).
     */
    public void applyData(Bundle bundle) {
        // A missing bundle, a missing or empty "taglist", or JSON that Gson can't parse leaves the
        // current tags alone; parse errors are only logged.
        String taglist = bundle != null ? bundle.getString("taglist") : null;
        if (TextUtils.isEmpty(taglist)) {
            return;
        }
        try {
            ArrayList<RecommendEntity.Ptag> list = MainApplication.getGson().fromJson(taglist,
                    new TypeToken<ArrayList<RecommendEntity.Ptag>>() {
                    }.getType());
            if (list != null) {
                ptags = list;
                // If the view isn't built yet, showPtags returns early and the list is only kept
                // in ptags, where a later showHeader carrying tags replaces it.
                showPtags();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTabResume() {
        onPageVisible();
    }

    public void onTabPause() {
        onPageInvisible();
    }

    @Override
    public void onPageVisible() {
        visible = true;
        // Turning needs a visible banner with at least two pages and flips every 3000 ms.
        if (banner != null && banner.getVisibility() == View.VISIBLE && bannerCount > 1) {
            banner.startTurning(3000L);
        }
        // Each return to the tab tries the popups again; their own checks keep each from
        // repeating.
        offerPopups();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed activity offers the popups again only while this fragment is not hidden.
        if (!isHidden()) {
            offerPopups();
        }
    }

    @Override
    public void onPageInvisible() {
        visible = false;
        if (banner != null && bannerCount > 1) {
            banner.stopTurning();
        }
    }

    @Override
    public void onRefresh() {
        // Pull down shows the next newer page at the top; when those run out the feed starts over.
        RecommendMod.getInstance().getRecommendData(new FeedCallback() {
            @Override
            public void onSuccess(Object data) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                RecommendEntity entity = (RecommendEntity) data;
                // A null answer is handed to loadFirstPage(false), which replaces the list and
                // stops the spinner, so the spinner is not stopped here.
                if (entity == null) {
                    loadFirstPage(false);
                    return;
                }
                // The header is refreshed from the newer page; an empty list leaves the feed
                // untouched but still ends the refresh.
                showHeader(entity);
                if (entity.getList() != null && !entity.getList().isEmpty()) {
                    adapter.prependItems(entity.getList());
                }
                swipeView.setRefreshing(false);
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                swipeView.setRefreshing(false);
                ToastUtil.show(msg);
            }
        }, 2);
    }

    @Override
    public void onLoadMore() {
        RecommendMod.getInstance().getRecommendData(new FeedCallback() {
            @Override
            public void onSuccess(Object data) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                RecommendEntity entity = (RecommendEntity) data;
                // A null or empty page sets load state 1 and an error sets 2; only an appended
                // page resets it to 0, as showData also does after a replace.
                if (entity == null || entity.getList() == null || entity.getList().isEmpty()) {
                    listView.setLoadState(1);
                    return;
                }
                adapter.appendItems(entity.getList());
                listView.setLoadState(0);
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                listView.setLoadState(2);
            }
        }, 1);
    }

    @Override
    public void onBookClick(String url, String bookId, String title) {
        if (CommonMethod.checkThrottle(500L) || getActivity() == null) {
            return;
        }
        // A url with a non-null title, even an empty one, opens a block list under that title; a
        // url alone opens as a deep link when it uses the reader scheme, else as a web page; a
        // book id is used only when there is no url; with none of these the click does nothing.
        if (!TextUtils.isEmpty(url) && title != null) {
            CommonMethod.openBlockList(getActivity(), title, url);
        } else if (!TextUtils.isEmpty(url)) {
            if (CommonMethod.isReaderScheme(url)) {
                CommonMethod.openDeepLink(getActivity(), url);
            } else {
                CommonMethod.openUrl(getActivity(), url);
            }
        } else if (!TextUtils.isEmpty(bookId)) {
            CommonMethod.openBookById(getActivity(), bookId);
        }
    }

    /**
     * @param firstLoad the page state follows this load (no content shown yet)
     */
    private void loadFirstPage(final boolean firstLoad) {
        RecommendMod.getInstance().getRecommendData(new FeedCallback() {
            @Override
            public void onSuccess(Object data) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                RecommendEntity entity = (RecommendEntity) data;
                // The spinner stops on every answer, whichever path started it.
                swipeView.setRefreshing(false);
                // A null entity is treated like an error: the cache and the list stay as they
                // were.
                if (entity == null) {
                    if (firstLoad) {
                        setState(StateLayout.LoadState.ERROR);
                    }
                    return;
                }
                loaded = true;
                // The new page replaces the cached copy, so hasContent is true from here on and
                // the list is replaced as a whole.
                cachedData = entity;
                if (firstLoad) {
                    setState(StateLayout.LoadState.SUCCEED);
                }
                showData(entity, true);
                // The event popup is offered only from first-page loads.
                offerEvent(entity.getEvent());
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                swipeView.setRefreshing(false);
                if (firstLoad) {
                    setState(StateLayout.LoadState.ERROR);
                }
            }
        }, 0);
    }

    private void showData(RecommendEntity entity, boolean replaceList) {
        // Each header part is shown only when present in the answer; an absent part keeps what was
        // shown before.
        showHeader(entity);
        if (replaceList) {
            // The list is copied into a fresh ArrayList and a null list becomes an empty one, so
            // the adapter gets neither the entity's own list nor null.
            adapter.setItems(entity.getList() != null ? new ArrayList<>(entity.getList())
                    : new ArrayList<RecommendEntity.BookItem>());
            listView.setLoadState(0);
        }
    }

    private void showHeader(RecommendEntity entity) {
        if (entity.getBanner() != null) {
            showBanner(entity.getBanner());
        }
        if (entity.getEntry() != null) {
            showItems(entryLayout, entity.getEntry(), true);
        }
        if (entity.getZone() != null) {
            showItems(zoneLayout, entity.getZone(), false);
        }
        if (entity.getPtag() != null) {
            ptags = entity.getPtag();
            showPtags();
        }
    }

    private void showBanner(final ArrayList<DiscoveryItemEntity> items) {
        // Counted before the empty check, so an empty banner sets bannerCount to 0 and later
        // visibility changes don't restart turning.
        bannerCount = items.size();
        // Turning stops before the pages are replaced and restarts below only if the page is
        // visible and there are at least two pages.
        banner.stopTurning();
        if (items.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        banner.setPages(new BannerHolderCreator<BannerItemHolder>() {
            @Override
            public BannerItemHolder createHolder() {
                return new BannerItemHolder();
            }
        }, items).setPageIndicator(new int[]{R.drawable.banner_indicator_normal, R.drawable.banner_indicator_selected})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new BannerPageChangeListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Reads from the same list given to setPages, so position indexes it.
                        openItem(items.get(position));
                    }
                });
        if (visible && bannerCount > 1) {
            banner.startTurning(3000L);
        }
    }

    /**
     * Entries are icons with a title under them; zone items are images side by side.
     */
    private void showItems(LinearLayout layout, ArrayList<DiscoveryItemEntity> items, boolean withTitle) {
        layout.removeAllViews();
        // Old cells are removed first so a repeated call doesn't stack duplicates; an empty list
        // hides the whole row.
        layout.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        int pad = DensityUtil.dip2px(getActivity(), 6f);
        for (final DiscoveryItemEntity item : items) {
            LinearLayout cell = new LinearLayout(getActivity());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(pad, pad, pad, pad);
            Base2345ImageView image = new Base2345ImageView(getActivity());
            // Entry icons are 40 dp squares with a title under them; zone images fill their cell's
            // width at 60 dp tall.
            int size = DensityUtil.dip2px(getActivity(), withTitle ? 40f : 60f);
            cell.addView(image, new LinearLayout.LayoutParams(withTitle ? size : ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setImageURI(item.getImage());
            if (withTitle) {
                TextView title = new TextView(getActivity());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                cell.addView(title);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CommonMethod.checkThrottle(500L)) {
                        openItem(item);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly: four items each get a quarter of it.
            layout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void showPtags() {
        // ptagList is null until getContentView runs, and applyData may arrive before that.
        if (ptagList == null) {
            return;
        }
        ptagList.removeAllViews();
        // A null or empty list hides the whole tag section; a null list also skips building any
        // tag views.
        ptagLayout.setVisibility(ptags == null || ptags.isEmpty() ? View.GONE : View.VISIBLE);
        if (ptags == null) {
            return;
        }
        int pad = DensityUtil.dip2px(getActivity(), 4f);
        for (final RecommendEntity.Ptag tag : ptags) {
            TextView text = new TextView(getActivity());
            text.setText(tag.getName());
            text.setPadding(pad, pad, pad, pad);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CommonMethod.checkThrottle(500L)) {
                        CommonMethod.openClassifyListByTag(getActivity(), tag.getName(), tag.getId());
                    }
                }
            });
            ptagList.addView(text);
        }
    }

    private void openItem(DiscoveryItemEntity item) {
        // The item's statistics string, when it has one, is reported before opening; reader-scheme
        // links open as deep links, everything else through openTarget with the item's param and
        // type.
        if (item == null || getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getStatistics())) {
            CommonMethod.reportEvent(getActivity(), item.getStatistics());
        }
        if (CommonMethod.isReaderScheme(item.getLink())) {
            CommonMethod.openDeepLink(getActivity(), item.getLink());
        } else {
            CommonMethod.openTarget(getActivity(), item.getLink(), item.getParam(), item.getType());
        }
    }

    /**
     * The store entry icon floats over the list while the server offers one.
     */
    private void loadEntryIcon() {
        BookApi.fetchEntryIcon(new JsonResponseCallback<EventIconEntryResponse>() {
            @Override
            public void onSuccess(EventIconEntryResponse response) {
                if (!isAdded()) {
                    return; // the main screen went away while this was loading
                }
                // A missing response, data or store entry counts as no icon, which hides it below.
                final EventIconEntryResponse.Entry entry = response != null && response.getData() != null
                        ? response.getData().getStore() : null;
                // entryIcon is null until the view is built.
                if (entryIcon == null) {
                    return;
                }
                if (entry == null || TextUtils.isEmpty(entry.getIcon())) {
                    entryIcon.setVisibility(View.GONE);
                    return;
                }
                entryIcon.setVisibility(View.VISIBLE);
                entryIcon.setImageURI(entry.getIcon());
                entryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(entry.getStatistics())) {
                            CommonMethod.reportEvent(getActivity(), entry.getStatistics());
                        }
                        CommonMethod.openUrl(getActivity(), entry.getLink());
                    }
                });
            }

            // A failed request leaves the icon as it was.
            @Override
            public void onFailure(Throwable t, String message) {
            }
        });
    }

    /**
     * Check-in and login reward, once the page is on screen (posted: a popup needs the window).
     */
    private void offerPopups() {
        View view = getView();
        if (view == null) {
            return;
        }
        // Posted so the popups run after the current layout pass; by then the fragment may have
        // been hidden or detached, hence the checks inside.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !isHidden() && getActivity() != null) {
                    checkIn();
                    offerLoginReward();
                }
            }
        });
    }

    /**
     * The daily check-in of a signed-in user, tried once per main screen while not yet checked in.
     */
    private void checkIn() {
        // Skipped for signed-out users, automatically registered users, users already checked in,
        // and once it has been tried on this instance.
        if (signTried || !CommonMethod.isLogin() || CommonMethod.isAutoRegister() || CommonMethod.isCheckedIn()) {
            return;
        }
        signTried = true;
        SignMod.getInstance().sign(new FeedCallback() {
            @Override
            public void onSuccess(Object data) {
                SignResponse response = (SignResponse) data;
                // Only status 1 marks the local check-in and shows the success popup, and only
                // while the fragment still has its activity and view; otherwise the answer is
                // dropped.
                if (response.getStatus() == 1 && getActivity() != null && getView() != null) {
                    CommonMethod.setCheckin(1);
                    new SignSuccessPopup(getActivity(), getView(), response).show();
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * The store's current event, offered once (until the server names another).
     */
    private void offerEvent(RecommendEntity.RecommendEvent event) {
        // The key joins title and link with "|": title "A" and link "b" give "A|b". The event is
        // skipped when it is null or untitled, when the page is off screen or hidden, or when this
        // key was the last one shown; a new title or link shows it again. The key is stored before
        // showing, so the same event is not shown twice.
        String key = event != null ? event.getTitle() + "|" + event.getLink() : null;
        if (event == null || TextUtils.isEmpty(event.getTitle()) || getView() == null || isHidden()
                || key.equals(MainApplication.getSharePrefer().getString(PREF_EVENT_SHOWN, ""))) {
            return;
        }
        MainApplication.getSharePrefer().edit().putString(PREF_EVENT_SHOWN, key).apply();
        new RecommendEventPopup(getActivity(), getView(), event).show();
    }

    /**
     * A guest is offered the coins for signing in by phone, at most once a day.
     */
    private void offerLoginReward() {
        // The reward amount comes from preferences with -1 as default; 0 or less means there is
        // nothing to offer, and only automatically registered users without a bound phone qualify.
        int reward = MainApplication.getSharePrefer().getInt("phone_reward", -1);
        // Today as an eight-digit local date string; the popup is skipped when it equals the
        // stored day, so it shows at most once per calendar day.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (reward <= 0 || !CommonMethod.isAutoRegister() || CommonMethod.hasBoundPhone() || getView() == null
                || today.equals(MainApplication.getSharePrefer().getString(PREF_SEND_CURRENCY_DAY, ""))) {
            return;
        }
        // The day is saved before showing, so a popup that is dismissed at once still counts for
        // today.
        MainApplication.getSharePrefer().edit().putString(PREF_SEND_CURRENCY_DAY, today).apply();
        new SendCurrencyPopup(getActivity(), getView(), reward).show();
    }

    /**
     * RequestCallback whose start and finish need no handling here.
     */
    private abstract static class FeedCallback implements RequestCallback {
        /**
         * Start and finish do nothing, so each callback here only implements onSuccess and
         * onError.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    }
}
