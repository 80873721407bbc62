/*
 * Runs the bookshelf grid screen: it shows the shared shelf list from BookInfoMod through a
 * ShelfAdapter on the controller's ShelfGridView, and handles batch editing, grouping,
 * drag-and-drop, skins, eye protection and a banner request. ShelfController owns the title bar,
 * grid, pull-to-refresh and drag layer. GroupNameEditor owns the group panel and is linked to that
 * controller in the constructor. Broadcasts, grid callbacks and the more-popup reach the fragment
 * as messages on a ShelfHandler, which updates the adapter, selection counters and title text.
 * EventBus StatusCode events also trigger refreshes. The handler is created in onAttach, and the
 * views and popups are found in onCreateView, so the grid, adapter and pops are null before
 * onCreateView.
 */
package com.alretec.reader.frgt.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.localfile.ImportLocalFileActivity;
import com.alretec.reader.activity.record.RecordActivity;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback.BannerCallback;
import com.alretec.reader.callback2.ReaderPageListener;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.fragment.shelf.CenterSlidingMenuFragment;
import com.alretec.reader.models.AutoMenuMod;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.pulltorefresh.shelf.PullRefreshHolder;
import com.alretec.reader.pulltorefresh.shelf.PullRefreshListener;
import com.alretec.reader.shelf.GroupNameEditor;
import com.alretec.reader.shelf.ShelfController;
import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.DragLayer;
import com.alretec.reader.views.EyeProtectManager;
import com.alretec.reader.views.popup.popupwindondialog.EyeProtectPopup;
import com.alretec.reader.views.popup.popupwindondialog.ShelfMorePopup;
import com.alretec.reader.views.spring.ShelfAddBooksPop;
import com.alretec.reader.views.spring.ShelfBookGroupPop;
import com.alretec.reader.views.spring.ShelfBottomPop;
import com.alretec.reader.views.spring.ShelfDelBookPop;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.lannodor.drag.ShelfGridView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 书架网格页面
 */
public class BookShelfGridFragment extends Fragment
{
    /**
     * Log tag used by the back-press and item-skin logging below.
     */
    private static final String TAG = "BookShelfGridFrgt";

    private View rootView;
    private ShelfAdapter gridAdapter;
    private View decorView;
    /**
     * A flag separate from the adapter's own edit mode: isEditing reads this field, and batch
     * management checks it before refreshing the pull grid. Only setEditing changes it.
     */
    private boolean editMode = false;
    /**
     * -1 means no book is selected. onScroll stores the grid index passed to it, and batch
     * management resets it to 0.
     */
    private int selectedIndex = -1;// 书架中被点击图书的索引

    /**
     * Built in onAttach, so it is null until the fragment is attached. The receiver, the adapter
     * and the more-popup all post to it.
     */
    private ShelfHandler shelfHandler;
    private ShelfBookReceiver shelfReceiver;

    //Views
    private ImageView shelfBackground;

    private ShelfAddBooksPop addBooksPop;
    private MainActivity mainActivity;
    private ShelfBookGroupPop groupPop;
    private ShelfDelBookPop delBookPop;
    private ShelfBottomPop bottomPop;
    private ShelfMorePopup popupDialog;

    //Controller
    private GroupNameEditor groupController;
    private ShelfController shelfViewController;

    /**
     * The fragment that getInstance returns. A fragment built directly with the public constructor
     * is not stored here, so code that goes through getInstance() may act on a different object
     * than this.
     */
    private static BookShelfGridFragment instance;

    /**
     * Both controllers get a back reference to this fragment. The group editor is handed the shelf
     * controller so that group edits can reach the shelf views. Their initActivity calls wait
     * until onAttach, when a host activity exists.
     */
    public BookShelfGridFragment()
    {
        this.groupController = new GroupNameEditor(this);
        this.shelfViewController = new ShelfController(this);
        groupController.setController(shelfViewController);
    }

    /**
     * Enables the move-to-group button in green when at least one item is selected, and disables
     * it in grey otherwise. For example, select 3 enables it and select 0 disables it. The pop is
     * read through getInstance(), not this, and nothing happens while this fragment is not added.
     */
    private void updateMoveToGroupButton(int select)
    {
        if (isAdded())
        {
            BookShelfGridFragment instance = getInstance();
            if (instance != null)
            {
                ShelfBottomPop bottomPop = instance.getBottomPop();
                if (bottomPop != null && bottomPop.getShelfEditorMobileToGroup() != null)
                {
                    TextView mobileToGroup = bottomPop.getShelfEditorMobileToGroup();
                    if (select > 0)
                    {
                        mobileToGroup.setEnabled(true);
                        mobileToGroup.setTextColor(getResources().getColor(R.color.skin_green_color));
                    }
                    else
                    {
                        mobileToGroup.setEnabled(false);
                        mobileToGroup.setTextColor(getResources().getColor(R.color.grey_9));
                    }
                }
            }
        }
    }

    public void refreshShelf()
    {
        // Does nothing until setupGridView has built the adapter. Otherwise it reloads the adapter
        // from BookInfoMod's current list and sets the adapter on the grid again, so the grid
        // rebuilds all its item views.
        if (shelfViewController.getRefreshableGrid() != null && gridAdapter != null)
        {
            gridAdapter.updateData(BookInfoMod.getInstance().getShelfInfos());
            shelfViewController.getRefreshableGrid().setAdapter(gridAdapter);
        }
    }

    // 单例
    public static BookShelfGridFragment getInstance()
    {
        // Created on the first call. Every later call returns that same object until the field is
        // replaced.
        if (instance == null)
        {
            instance = new BookShelfGridFragment();
        }
        return instance;
    }

    /**
     * Lifecycle order matters: the handler is created here, before onCreate registers the receiver
     * that posts to it and before onCreateView hands it to the adapter and popup. The cast means
     * any host that is not a MainActivity throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        shelfHandler = new ShelfHandler(this);
        mainActivity = (MainActivity) activity;

        groupController.initActivity();
        shelfViewController.initActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only broadcasts with this exact action, sent by holders of the named permission, are
        // delivered. onDestroy unregisters the receiver.
        shelfReceiver = new ShelfBookReceiver();
        if (getActivity() != null)
        {
            getActivity().registerReceiver(shelfReceiver, new IntentFilter("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER"), "com.wtzw.reader.permission.RECEIVE", null);
        }
        // Needed so that onEventMainThread receives StatusCode events. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // When the view is created again, the previous root is removed from its old parent and
        // dropped. A fresh layout is inflated each time, so the controllers rebind to new views.
        if (rootView != null)
        {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(rootView);
            }
            rootView = null;
        }
        rootView = inflater.inflate(R.layout.shelf_fragment_bookshelf, container, false);

        // These calls must run before the background lookup and setupGridView, which use the
        // controller's grid, pull grid and drag layer.
        shelfViewController.initTitleBar(rootView);
        shelfViewController.initViews(rootView);

        shelfBackground = (ImageView) rootView.findViewById(R.id.shelf_main_background);

        // The popups are looked up before the grid is set up. Their views come from the activity
        // layout, not from rootView.
        findPopViews();
        setupGridView();

        // Asks for the shelf banner now. Message 20160526 asks for it again later.
        loadAd();

        if (getActivity() != null)
        {
            // Pads the title bar by the status bar height so its content sits below the status
            // bar.
            DensityUtil.setTopPadding(rootView.findViewById(R.id.shelf_fragment_title_bar_layout),
                    DensityUtil.getStatusBarHeight(getActivity()));
        }

        StatusBarUtil.applyStatusBarLayout(rootView.findViewById(R.id.shelf_fragment_title_bar_layout));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null)
        {
            // Kept only for getDecorView2; this class never reads it otherwise.
            decorView = activity.getWindow().getDecorView();
        }
    }

    /**
     * Switches the title bar between two layouts based on the adapter's edit mode. In edit mode,
     * the left area, more button and search button are hidden and the "completed" text is shown.
     * Otherwise the reverse is shown. The text color is reapplied in both branches so that a skin
     * change takes effect. Nothing happens when the fragment is not added.
     */
    public void updateTitleBar()
    {
        if (isAdded())
        {
            if (getGridAdapter() != null && getGridAdapter().getEditMode() == true)
            {
                shelfViewController.getTitleBar().getTitleLeftLayout().setVisibility(View.INVISIBLE);
                shelfViewController.getTitleBar().getShelfCompletionTv().setVisibility(View.VISIBLE);
                shelfViewController.getTitleBar().getShelfMoreIBtn().setVisibility(View.GONE);
                shelfViewController.getTitleBar().getShelfCompletionTv().setText(R.string.completed);
                shelfViewController.getTitleBar().getShelfCompletionTv().setTextColor(getResources().getColor(SkinManager.getInstance().getCompletionTextColor()));
                shelfViewController.getTitleBar().getShelfSearchIBtn().setVisibility(View.GONE);
            }
            else
            {
                shelfViewController.getTitleBar().getTitleLeftLayout().setVisibility(View.VISIBLE);
                shelfViewController.getTitleBar().getShelfMoreIBtn().setVisibility(View.VISIBLE);
                shelfViewController.getTitleBar().getShelfCompletionTv().setVisibility(View.GONE);
                shelfViewController.getTitleBar().getShelfSearchIBtn().setVisibility(View.VISIBLE);
                shelfViewController.getTitleBar().getShelfCompletionTv().setTextColor(getResources().getColor(SkinManager.getInstance().getCompletionTextColor()));
            }
        }
    }

    /**
     * Reached through message 100004, with the menu entry in arg1. Entries 0 to 3 are handled and
     * any other value is ignored.
     */
    private void handleBottomMenuClick(int type)
    {
        switch (type)
        {
            case 0:// 批量管理
            {
                // Reads the singleton's adapter count. An empty shelf only shows a toast and never
                // enters edit mode.
                if (instance.getShelfItemCount() == 0)
                {
                    ToastUtil.showToast(getActivity().getString(R.string.no_book_remove_hint));
                }
                else
                {
                    // Sends the same pair of sliding-menu broadcasts as onScroll: what 100002,
                    // then what 100003 with obj 0.
                    Intent intent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
                    intent.putExtra("what", 100002);
                    getActivity().sendBroadcast(intent);

                    Intent banScrollintent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
                    banScrollintent.putExtra("what", 100003);
                    banScrollintent.putExtra("obj", 0);
                    getActivity().sendBroadcast(banScrollintent);

                    // Action 2 turns the adapter's edit mode on and clears every selection, so
                    // batch editing starts with nothing selected.
                    runEditAction(2, -1);

                    if (instance != null && instance.getBottomPop() != null)
                    {
                        // Resets the index to 0, binds and shows the bottom pop, and then switches
                        // the title bar, which now sees the adapter in edit mode.
                        instance.setSelectedIndex(0);
                        instance.getBottomPop().bindListeners();
                        instance.getBottomPop().show();
                        instance.updateTitleBar();
                        // Refreshes only when this fragment's own editMode flag is set. The
                        // adapter's edit mode is not what is checked here.
                        if (shelfViewController.getPullToRefreshGrid() != null
                                && isEditing())
                        {
                            shelfViewController.getPullToRefreshGrid().refresh();
                        }

                    }
                }
                break;
            }
            case 1:// 阅读记录
            {
                CommonMethod.reportEvent(getActivity(), "shelf_readrecord");
                // Reading records need a logged-in user. Otherwise only a toast is shown.
                if (CommonMethod.isLogin())
                {
                    Intent intent = new Intent(getActivity(), RecordActivity.class);
                    intent.putExtra("position", 0);
                    getActivity().startActivity(intent);
                }
                else
                {
                    ToastUtil.showToast(getActivity().getString(R.string.menu_record_need_login));
                }
                break;
            }
            case 2:// 导入本地图书
            {
                CommonMethod.reportEvent(getActivity(), "menu_导入本地图书");
                // Importing needs a usable SD card. Otherwise a toast explains why nothing opens.
                if (DeviceUtil.isSdCardAvailable())
                {
                    Intent intent = new Intent(getActivity(), ImportLocalFileActivity.class);
                    getActivity().startActivity(intent);
                }
                else
                {
                    ToastUtil.showToast(getActivity().getResources().getString(R.string.import_no_sdcard));
                }
                break;
            }
            case 3:// 护眼模式
            {
                CommonMethod.reportEvent(getActivity(), "shelf_eyeprotect");
                // Toggles the stored flag: the new value is the negation of what is stored, with
                // false as the default. For example, stored false becomes eyeProtectOn true, which
                // shows the overlays and commits true. The commit writes synchronously.
                boolean eyeProtectOn = !MainApplication.getSharePrefer().getBoolean("is_eye_protect", false);
                if (eyeProtectOn)
                {
                    EyeProtectManager.getInstance().showOverlays();
                }
                else
                {
                    EyeProtectManager.getInstance().hideOverlays();
                }
                MainApplication.getSharePrefer().edit().putBoolean("is_eye_protect", eyeProtectOn).commit();

                // The hint popup appears only when a floating-window permission is needed and the
                // "setted" flag has not been stored. A new popup is built each time, so isShowing
                // is false on the fresh object.
                if (EyeProtectManager.needsFloatingWindowPermission() && !MainApplication.getSharePrefer().
                        getBoolean("is_eye_protect_setted_in_miui", false))
                {
                    EyeProtectPopup eyeProtectPopup = new EyeProtectPopup(mainActivity);
                    if (!eyeProtectPopup.isShowing())
                    {
                        eyeProtectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The header collapses only when the sliding menu is closed. onPause expands it again
        // under the same condition.
        if (mainActivity != null && mainActivity.getSlidingMenu() != null && mainActivity.getSlidingMenu().isMenuShowing() == false)
        {
            CenterSlidingMenuFragment.getInstance().collapseShelfHeader();
        }
        if (shelfViewController.getTitleBar() != null)
        {
            // Shows or hides the side-bar reminder each time the screen resumes, following
            // AutoMenuMod.
            if (AutoMenuMod.getInstance().isNeedRemindLeftSideBar())
            {
                shelfViewController.getTitleBar().getRemindSideBar().setVisibility(View.VISIBLE);
            }
            else
            {
                shelfViewController.getTitleBar().getRemindSideBar().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mainActivity != null && mainActivity.getSlidingMenu() != null && mainActivity.getSlidingMenu().isMenuShowing() == false)
        {
            CenterSlidingMenuFragment.getInstance().expandShelfHeader();
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters only when still attached to an activity. If getActivity() is null, neither
        // the receiver nor EventBus is released here.
        if (getActivity() != null)
        {
            if (shelfReceiver != null)
            {
                getActivity().unregisterReceiver(shelfReceiver);
            }
            EventBus.getDefault().unregister(this);
        }
    }

    public void onShelfShown()
    {
        // Checks for updates only when isRefreshDue finds at least 10 minutes since the stored
        // time. The controller's onResume runs in every case.
        if (isRefreshDue())
        {
            showNewBookTip();
        }
        shelfViewController.onResume();
    }

    public void pauseShelfView()
    {
        shelfViewController.onPause();
    }

    public View getDecorView2()
    {
        return decorView;
    }

    public void setDecorView(View decorView)
    {
        this.decorView = decorView;
    }

    /**
     * 初始化书架网格与背景
     *
     * @see SkinManager
     */
    private void setupGridView()
    {
        // Steps run in order. The listener and container are set before the adapter so that grid
        // callbacks can reach this fragment. The drag layer needs the grid before any drag starts.
        // The skin is applied last because it requires the grid to exist.
        shelfBackground.setBackgroundResource(SkinManager.getInstance().getShelfBackgroundRes());
        shelfViewController.getRefreshableGrid().setShelfEditorListener(editorListener);
        shelfViewController.getRefreshableGrid().setContainerFragment(this);

        shelfViewController.getDragLayer().setDynamicGridView(shelfViewController.getRefreshableGrid());

        ArrayList<ShelfInfo> shelfInfos = BookInfoMod.getInstance().getShelfInfos();
        // The adapter is built over the list object that BookInfoMod returns, and adapter clicks
        // post to shelfHandler.
        gridAdapter = new ShelfAdapter(getActivity(), shelfInfos, shelfHandler, shelfViewController.getRefreshableGrid());

        shelfViewController.getRefreshableGrid().setAdapter(gridAdapter);
        shelfViewController.getPullToRefreshGrid().setRefreshListener(new PullRefreshListener<ShelfGridView>()
        {
            @Override
            public void onRefresh(PullRefreshHolder<ShelfGridView> holder)
            {
                // A pull is ignored when there is no holder or the fragment is detached. Otherwise
                // the label shows the current date and time, abbreviated, and the controller
                // reloads the shelf.
                if (holder != null && getActivity() != null)
                {
                    String label = DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    holder.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    shelfViewController.refreshShelf();
                }
            }
        });

        shelfViewController.getRefreshableGrid().setOnDropListener(new ShelfGridView.DropListener()
        {
            @Override
            public void onDrop()
            {
                // Dropping a dragged item always ends the grid's edit (drag) mode.
                shelfViewController.getRefreshableGrid().exitEditMode();
            }
        });

        gridAdapter.setLongClickListener(shelfViewController.getItemLongClickListener());
        gridAdapter.setClickListener(shelfViewController.getItemClickListener());

        // Applies the item board bitmaps and adapter skin now that the grid and adapter exist.
        applyShelfItemSkin();
    }

    private void findPopViews()
    {
        // These views come from the activity's layout, so each field is null if that layout lacks
        // the id. getActivity() must be non-null here, which holds when this is called from
        // onCreateView.
        addBooksPop = (ShelfAddBooksPop) getActivity().findViewById(R.id.shelf_add_book_popup);
        groupPop = (ShelfBookGroupPop) getActivity().findViewById(R.id.shelf_book_group_popup);
        delBookPop = (ShelfDelBookPop) getActivity().findViewById(R.id.shelf_del_book_popup);
        bottomPop = (ShelfBottomPop) getActivity().findViewById(R.id.shelf_bottom_popup);
        // The more-popup posts its menu choices to shelfHandler as message 100004.
        popupDialog = new ShelfMorePopup(getActivity(), shelfHandler);
    }

    public ReaderPageListener getShelfEditorListener()
    {
        return editorListener;
    }

    /**
     * A public field handed to the grid in setupGridView. The grid reports long-press, merge,
     * visibility and drop-onto events through these callbacks.
     */
    public ReaderPageListener editorListener = new ReaderPageListener()
    {

        // Starts editing from a grid gesture. It stores the index, sends the two sliding-menu
        // broadcasts, and, only if the adapter is not yet editing, sets the group position from
        // type and selects the item given by status. The title bar then switches. The bottom pop
        // is shown after AppConstants.POST_DELAY_MS through a Handler on the calling thread's
        // looper.
        @Override
        public void onScroll(int index, int type, int status)
        {
            selectedIndex = index;
            Intent intent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
            intent.putExtra("what", 100002);
            getActivity().sendBroadcast(intent);
            Intent banScrollintent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
            banScrollintent.putExtra("what", 100003);
            banScrollintent.putExtra("obj", 0);
            getActivity().sendBroadcast(banScrollintent);

            if (getGridAdapter() != null && !getGridAdapter().getEditMode())
            {
                groupController.setGroupPosition(type);
                runEditAction(1, status);
            }
            updateTitleBar();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bottomPop != null)
                    {
                        bottomPop.bindListeners();
                        bottomPop.show();
                    }
                }
            }, AppConstants.POST_DELAY_MS);
        }

        // Merging an item into a group is handled entirely by the adapter. The call is skipped if
        // no adapter exists yet.
        @Override
        public void onViewClick(int group, int item, final View view)
        {
            if (gridAdapter != null)
            {
                gridAdapter.mergeIntoGroup(group, item, view);
            }
        }

        @Override
        public void onRefresh()
        {
        }

        // Forwards the visibility change and status to the adapter.
        @Override
        public void onVisibilityChange(boolean canShow, int status)
        {
            if (gridAdapter != null)
            {
                gridAdapter.notifyChanged(canShow, status);
            }
        }

        @Override
        public void onDismiss()
        {
        }

        // Type 1 moves the book at start into the group of the entry at end. For example, with
        // start 2, end 5 and a list of size 8, if entry 5 has group id g, moveBookToGroup(2, g)
        // runs. Type 0 combines the entries at start and end through moveToGroup. Both require
        // start and end to be below the list size. For every type, message 2015030617 then
        // recounts the selection.
        @Override
        public void onPageSelected(int type, int start, int end)
        {
            List<ShelfInfo> shelfinfos = BookInfoMod.getInstance().getShelfInfos();
            switch (type)
            {
                case 1:
                    if (shelfinfos != null && gridAdapter != null && start < shelfinfos.size() &&
                            end < shelfinfos.size())
                    {
                        if (shelfinfos.get(end) != null && shelfinfos.get(end).getGroup() != null)
                        {
                            shelfinfos = BookInfoMod.getInstance().moveBookToGroup(start, shelfinfos.get(end).getGroup().getId());
                            Logger.verbose("ahq", "MOVE_BOOK_TO_GROUP shelfinfos.size():" + shelfinfos.size());
                            gridAdapter.updateData(shelfinfos);
                        }
                    }
                    break;
                case 0:
                    if (shelfinfos != null && gridAdapter != null && start < shelfinfos.size() &&
                            end < shelfinfos.size())
                    {
                        shelfinfos = BookInfoMod.getInstance().moveToGroup(start, end);
                        Logger.verbose("ahq", "MOVE_BOOK_TO_BOOK shelfinfos.size():" + shelfinfos.size());
                        gridAdapter.updateData(shelfinfos);
                    }
                    break;
            }

            // Posted rather than called directly, so the count runs after the adapter has taken
            // the new data.
            Message message = shelfHandler.obtainMessage();
            message.what = 2015030617;
            shelfHandler.sendMessage(message);
        }

        @Override
        public void onBack()
        {
        }
    };

    /**
     * Runs for message 9991 and lets the controller open the book.
     */
    private void onShelfRefresh()
    {
        shelfViewController.openBook();
    }

    /**
     * The controller opens the book at this position or removes it, depending on its own state.
     */
    public void setViewAt(View view, int position)
    {
        shelfViewController.openBookOrRemove(view, position);
    }

    private void loadAd()
    {
        // Skipped offline. The request carries the ad-modified value from BookInfoMod, and
        // BannerCallback handles the reply.
        if (NetworkUtils.isNetworkAvailable())
        {
            try
            {
                com.km.easyhttp.EasyHttp.request(ApiParamUtils.buildActionUrl("bookShelf", "shelf"),
                        ApiParamUtils.buildModifiedRequest(
                                BookInfoMod.getInstance().getBookShelfADModified()),
                        new BannerCallback(getActivity(), null));
                Logger.verbose("ahq", "获取广告 URL：" +
                        ApiParamUtils.buildActionUrl("bookShelf", "shelf")
                                .toString() + "&");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }

    private void showNewBookTip()
    {
        shelfViewController.checkBookUpdates();
    }

    /**
     * 返回书架中图书的数量
     */
    public int getShelfItemCount()
    {
        // Counts every entry the adapter holds, books and groups alike. Returns 0 when no adapter
        // or item list exists yet.
        if (gridAdapter != null && gridAdapter.getItems() != null)
        {
            return gridAdapter.getItems().size();
        }
        return 0;
    }

    public int getGroupCount()
    {
        // The count comes from the group editor, not from the shelf adapter.
        return groupController.getGroupCount();
    }

    /**
     * 执行图书编辑操作
     *
     * @param action
     * @param position
     */
    public void runEditAction(int action, int position)
    {
        // Edit actions require at least one shelf item. The MainActivity receiver first gets what
        // 1012, and then the adapter enters edit mode. Because the count is never negative, the
        // else branch covers exactly the empty shelf.
        if (getInstance().getShelfItemCount() > 0)
        {
            Intent intent = new Intent("com.alretec.reader.MainActivity.RECEIVER");
            intent.putExtra("what", 1012);
            getActivity().sendBroadcast(intent);
            applyEditAction(action, true, position);
        }
        else if (getInstance().getShelfItemCount() == 0)
        {
            ToastUtil.showToast(getActivity().getString(R.string.no_book_remove_hint));
        }
    }

    /**
     * 执行分组编辑操作
     *
     * @param action
     * @param targetIndex
     */
    public void runGroupEditAction(int action, int targetIndex)
    {
        // Same pattern as runEditAction, but it checks the editor's group count and sends the
        // action to the group editor. An empty group set shows the same no-books toast.
        if (getInstance().getGroupCount() > 0)
        {
            Intent intent = new Intent("com.alretec.reader.MainActivity.RECEIVER");
            intent.putExtra("what", 1012);
            getActivity().sendBroadcast(intent);
            applyGroupEditAction(action, true, targetIndex);
        }
        else if (getInstance().getGroupCount() == 0)
        {
            ToastUtil.showToast(getActivity().getString(R.string.no_book_remove_hint));
        }
    }


    public void applyEditAction(int action, boolean mode, int selectItem)
    {
        // The edit mode is set first for every action. Action 0 toggles the item, 1 selects it and
        // 2 clears all selections. Any other value only changes the mode. Without an adapter
        // nothing happens.
        if (gridAdapter != null)
        {
            gridAdapter.setEditMode(mode);
            switch (action)
            {
                case 0:
                    gridAdapter.toggleSelect(selectItem);
                    break;
                case 1:
                    gridAdapter.selectItem(selectItem);
                    break;
                case 2:
                    gridAdapter.clearSelection();
                    break;
                default:
                    break;
            }

        }
    }

    public void applyGroupEditAction(int action, boolean mode, int selectItem)
    {
        // All group actions are delegated unchanged to the group editor's dispatchAction.
        groupController.dispatchAction(action, mode, selectItem);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Sets the support Fragment's private child-manager field back to null after detach, so
        // the support library builds a new child manager on the next use. If the library lacks
        // that field or blocks access, the reflection error is rethrown as RuntimeException and
        // detaching fails.
        try
        {
            Field e = Fragment.class.getDeclaredField("mChildFragmentManager");
            e.setAccessible(true);
            e.set(this, null);
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }

    }

    public void setShelfMode(int mode)
    {
        // The mode is passed straight to the group editor, which builds its views for it.
        groupController.initViews(mode);
    }

    /**
     * 显示分组编辑面板
     */
    public void hideGroupPanel()
    {
        groupController.showPanel();
    }

    /**
     * 隐藏分组编辑面板
     */
    public void hideSearchBar()
    {
        groupController.hidePanel();
    }

    /**
     * 返回可拖动标识
     */
    public boolean isDragEnabled()
    {
        // Dragging is allowed exactly while the grid is in edit mode. It returns false before the
        // grid exists.
        if (shelfViewController.getRefreshableGrid() != null)
        {
            return shelfViewController.getRefreshableGrid().isEditModeActive();
        }
        return false;
    }

    /**
     * 获取书架的GridView
     */
    public ShelfGridView getShelfGridView()
    {
        return shelfViewController.getRefreshableGrid();
    }

    /**
     * 设置书架的GridView
     */
    public void setShelfGridView(ShelfGridView dynamicGrid)
    {
        shelfViewController.setRefreshableGrid(dynamicGrid);
    }

    /**
     * 响应返回键
     */
    public boolean handleBackPressed()
    {
        // Returns false when the back press was consumed and true when nothing here handled it, so
        // the caller can update the sliding menu. The checks go in order: the group pop first,
        // then the delete pop, then the group panel. A visible panel always consumes the press,
        // even if committing the name fails.
        Boolean needsUpdateSlidingMenu;
        if (groupPop != null && groupPop.isShowing())
        {
            groupPop.dismiss();
            needsUpdateSlidingMenu = false;
        }
        else if (delBookPop != null && delBookPop.isShowing())
        {
            delBookPop.dismiss();
            needsUpdateSlidingMenu = false;
        }
        else
        {
            boolean groupShowing = groupController.getGroupContainer() != null
                    && groupController.getGroupContainer().getVisibility() == View.VISIBLE;// 分组面版正显示
            if (groupShowing)
            {
                // While the name is being edited, a successful commit only collapses the input and
                // ends editing, and the panel stays open. A failed commit is logged and leaves
                // everything as it is.
                if (groupController.isEditing())
                {
                    if (!groupController.commitName())
                    {
                        Log.i(TAG, "!updateGroupName()");
                    }
                    else
                    {
                        groupController.collapseEditor();// 回缩输入框
                        groupController.setEditing(false);
                    }
                }
                else
                {
                    // When not editing, a successful commit closes the panel. If the shelf adapter
                    // is not editing, the group editor gets action 2 with mode false. Sliding-menu
                    // scrolling stays blocked exactly while the bottom pop is showing.
                    if (groupController.commitName())
                    {
                        if (gridAdapter != null && !gridAdapter.getEditMode())
                        {
                            applyGroupEditAction(2, false, -1);
                        }
                        if (bottomPop != null && bottomPop.isShowing() == true)
                        {
                            SlidingMenuState.canScroll = false;
                        }
                        else
                        {
                            SlidingMenuState.canScroll = true;
                        }
                        if (groupController.getGroupContainer() != null && groupController.getGroupContainer().getVisibility() == View.VISIBLE)
                        {
                            groupController.hidePanel();
                        }
                    }
                }
                needsUpdateSlidingMenu = false;
            }
            else
            {
                needsUpdateSlidingMenu = true;
            }
        }
        return needsUpdateSlidingMenu;
    }

    /**
     * Closing the bottom pop sends what 100001, then what 100003 with obj 0, to the sliding menu,
     * and re-enables scrolling. It returns false when it dismissed the pop and true otherwise,
     * including when there is no activity.
     */
    public boolean dismissBottomPop()
    {
        boolean needUpdateSlidingMenu;
        Activity activity = getActivity();
        if (activity != null && bottomPop != null && bottomPop.isShowing())
        {
            Intent unlockintent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
            unlockintent.putExtra("what", 100001);
            activity.sendBroadcast(unlockintent);

            Intent intent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
            intent.putExtra("what", 100003);
            intent.putExtra("obj", 0);
            activity.sendBroadcast(intent);

            bottomPop.dismiss();
            SlidingMenuState.canScroll = true;
            needUpdateSlidingMenu = false;
        }
        else
        {
            needUpdateSlidingMenu = true;
        }
        return needUpdateSlidingMenu;
    }

    /**
     * Returns false only when the add-books pop was open and has been dismissed.
     */
    public boolean dismissAddBooksPop()
    {
        boolean needUpdateSlidingMenu;
        if (addBooksPop != null && addBooksPop.isShowing())
        {
            addBooksPop.dismiss();
            needUpdateSlidingMenu = false;
        }
        else
        {
            needUpdateSlidingMenu = true;
        }
        return needUpdateSlidingMenu;
    }

    public DragLayer getDragLayer()
    {
        return shelfViewController.getDragLayer();
    }

    public ShelfAdapter getGridAdapter()
    {
        return gridAdapter;
    }

    /**
     * The stored time defaults to 0, so the check passes the first time. If the stored time is t,
     * a current time of t+600000 ms returns true and t+599999 returns false.
     */
    private boolean isRefreshDue()
    {
        Long firstIsNewTime = MainApplication.getSharePrefer().getLong("firstIsNewTime", 0L);
        return System.currentTimeMillis() - firstIsNewTime >= 600000L;
    }

    public int getGroupPosition()
    {
        // Returns the group editor's getTopY value.
        return groupController.getTopY();
    }

    public Handler getHandler()
    {
        return shelfHandler;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public int getShelfSortMode()
    {
        // Returns the group editor's getGroupPosition value.
        return groupController.getGroupPosition();
    }

    public void setGroupPosition(int position)
    {
        groupController.setGroupPosition(position);
    }

    public ShelfAddBooksPop getAddBooksPop()
    {
        return addBooksPop;
    }

    public ShelfBookGroupPop getGroupPop()
    {
        return groupPop;
    }

    public ShelfDelBookPop getDelBookPop()
    {
        return delBookPop;
    }

    public ShelfBottomPop getBottomPop()
    {
        return bottomPop;
    }

    /** 返回工具条目菜单弹窗 */
    public ShelfMorePopup getPopupDialog()
    {
        return popupDialog;
    }


    /**
     * 返回分组面板GridView的adapter
     */
    public ShelfGridAdapter getGroupAdapter()
    {
        return groupController.getAdapter();
    }

    /**
     * 返回分组面板
     */
    public RelativeLayout getGroupNameBar()
    {
        return groupController.getGroupContainer();
    }

    public void setSoftInputMode2(int softInputMode)
    {
        if (getActivity() != null)
        {
            getActivity().getWindow().setSoftInputMode(softInputMode);
        }
    }

    public void addIgnoredView2(View view)
    {
        // Only while attached, the view is registered with MainActivity's ignored views.
        if (getActivity() != null && isAdded() == true)
        {
            ((MainActivity) getActivity()).addIgnoredView(view);
        }
    }

    public boolean isEditing()
    {
        return editMode;
    }

    public void setEditing(boolean editing)
    {
        this.editMode = editing;
    }

    //获取控件视图
    public ShelfController getShelfView()
    {
        return shelfViewController;
    }

    /**
     * 状态变更广播，转发给书架Handler
     */
    class ShelfBookReceiver extends BroadcastReceiver
    {
        /**
         * Converts each broadcast into a handler message, using the int extra "what" (default 0)
         * and the serializable extra "obj". A missing "what" gives code 0, which matches no case
         * but still resets the title text.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && shelfHandler != null)
            {
                Message msg = shelfHandler.obtainMessage(intent.getIntExtra("what", 0), intent.getSerializableExtra("obj"));
                shelfHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理书架状态消息
     */
    private static class ShelfHandler extends Handler
    {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment alive. Messages
         * are dropped once the fragment is collected or its activity is finishing.
         */
        private WeakReference<BookShelfGridFragment> fragmentRef;

        public ShelfHandler(BookShelfGridFragment shelfFrgt)
        {
            fragmentRef = new WeakReference<BookShelfGridFragment>(shelfFrgt);
        }

        /**
         * Keeps the last list received through the data-update messages.
         */
        List<ShelfInfo> shelfInfos;

        @Override
        public void handleMessage(Message msg)
        {
            // Stays 0 except in the two selection-counting cases, and is shown in the delete
            // label.
            int selected = 0;
            super.handleMessage(msg);
            final BookShelfGridFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing())
            {
                switch (msg.what)
                {
                    case 9999:
                        fragment.shelfViewController.releaseBookView();
                        break;
                    case 9991:
                        fragment.onShelfRefresh();
                        break;
                    case 100004:
                        fragment.handleBottomMenuClick(msg.arg1);
                        break;
                    case 2014002:
                    case 2014003:
                        // obj must be an ArrayList of ShelfInfo, and gridAdapter must already
                        // exist. refreshShelf then reloads from BookInfoMod, so the grid ends up
                        // showing BookInfoMod's list.
                        shelfInfos = (ArrayList<ShelfInfo>) msg.obj;
                        fragment.gridAdapter.updateData(shelfInfos);
                        fragment.refreshShelf();
                        break;
                    case 2014004:
                    case 2014020:
                        // Same handling as the previous case. Code 2014020 also sets the importing
                        // title after the switch.
                        shelfInfos = (ArrayList<ShelfInfo>) msg.obj;
                        fragment.gridAdapter.updateData(shelfInfos);
                        fragment.refreshShelf();
                        break;
                    case 20160526:
                        fragment.loadAd();
                        break;
                    // Counts selected books among the type-0 entries only. For example, 3 type-0
                    // items with 2 selected gives a count of 2, a green select-all label and
                    // setAllSelected(true). A count of 0 gives grey and false. Outside edit mode,
                    // or with an empty list, the label turns grey and the count stays 0. The
                    // delete label and the move button follow the count, as in "删除(2)".
                    case 2015030617:
                        final int SELECT_VALUE = 0;
                        if (fragment.gridAdapter != null)
                        {
                            //如果adapter正处在编辑状态
                            if (fragment.gridAdapter.getEditMode() && fragment.gridAdapter.getItems() != null
                                    && fragment.gridAdapter.getItems().size() > 0)
                            {
                                selected = 0;
                                for (int i = 0; i < fragment.gridAdapter.getItems().size(); i++)
                                {
                                    ShelfInfo shelfInfo = (ShelfInfo) fragment.gridAdapter.getItems().get(i);
                                    if (shelfInfo.getType() == 0)
                                    {
                                        BaseBook baseBook = shelfInfo.getBook();
                                        if (baseBook.isSelect())
                                        {
                                            selected += 1;
                                        }
                                    }
                                }
                                if (selected <= SELECT_VALUE)
                                {
                                    if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorSelectAll() != null)
                                    {
                                        fragment.bottomPop.getShelfEditorSelectAll().setText(
                                                R.string.gray_select_all);
                                    }
                                    fragment.gridAdapter.setAllSelected(false);
                                }
                                else
                                {
                                    if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorSelectAll() != null)
                                    {
                                        fragment.bottomPop.getShelfEditorSelectAll().setText(
                                                R.string.green_select_all);
                                    }
                                    fragment.gridAdapter.setAllSelected(true);
                                }
                            }
                            else
                            {
                                if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorSelectAll() != null)
                                {
                                    fragment.bottomPop.getShelfEditorSelectAll().setText(
                                            R.string.gray_select_all);
                                }
                            }
                        }
                        if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorDel() != null)
                        {
                            fragment.bottomPop.getShelfEditorDel().setText("删除(" + selected + ")");
                            fragment.updateMoveToGroupButton(selected);
                        }
                        break;
                    // 分组单击事件处理
                    case 2015042316:
                        if (fragment.groupController.getAdapter() != null)
                        {
                            final int SELECTVALUE = 0;
                            //如果adapter正处在编辑状态
                            if (fragment.groupController.getAdapter().getSelectMode() && fragment.groupController.getAdapter().getItems() != null
                                    && fragment.groupController.getAdapter().getItems().size() > 0)
                            {
                                selected = 0;
                                for (int i = 0; i < fragment.groupController.getAdapter().getItems().size(); i++)
                                {
                                    BaseBook baseBook = (BaseBook) fragment.groupController.getAdapter().getItems().get(i);
                                    if (baseBook.isSelect())
                                    {
                                        selected += 1;
                                    }
                                }
                                if (selected <= SELECTVALUE)
                                {
                                    if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorSelectAll() != null)
                                    {
                                        fragment.bottomPop.getShelfEditorSelectAll().setText(
                                                R.string.gray_select_all);
                                    }
                                    fragment.groupController.getAdapter().setEditMode(false);
                                }
                                else
                                {
                                    if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorSelectAll() != null)
                                    {
                                        fragment.bottomPop.getShelfEditorSelectAll().setText(
                                                R.string.green_select_all);
                                    }
                                    fragment.groupController.getAdapter().setEditMode(true);
                                }
                            }
                            else
                            {
                                if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorSelectAll() != null)
                                {
                                    fragment.bottomPop.getShelfEditorSelectAll().setText(
                                            R.string.gray_select_all);
                                }
                            }
                        }
                        if (fragment.bottomPop != null && fragment.bottomPop.getShelfEditorDel() != null)
                        {
                            fragment.bottomPop.getShelfEditorDel().setText("删除(" + selected + ")");
                            fragment.updateMoveToGroupButton(selected);
                        }
                        break;

                    case 20151221:
                        // The sliding menu's shelf header is reset to its initial state.
                        CenterSlidingMenuFragment.getInstance().resetShelfHeader();
                        break;

                }
                // Runs after every handled message: only code 2014020 shows the importing text,
                // and every other code restores the shelf title.
                if (msg.what == 2014020)
                {
                    fragment.shelfViewController.getTitleBar().getTitleCenter().setText("正在导入...");
                }
                else
                {
                    fragment.shelfViewController.getTitleBar().getTitleCenter().setText(R.string.shelf_book);
                }
            }
        }
    }

    public void applySkin()
    {
        // Does nothing when the fragment is not added or the title bar does not exist. Otherwise
        // it reapplies the background, title-bar resources and title text color from SkinManager.
        if (isAdded() && shelfViewController != null && shelfViewController.getTitleBar() != null)
        {
            if (shelfBackground != null)
            {
                shelfBackground.setBackgroundResource(SkinManager.getInstance().getShelfBackgroundRes());
            }

            shelfViewController.getTitleBar().getShelfTitleBarLayout().setBackgroundResource(
                    SkinManager.getInstance().getTitleBarBackgroundRes());

            shelfViewController.getTitleBar().getShelfHeaderIBtn().setBackgroundResource(
                    SkinManager.getInstance().getHeaderButtonBackgroundRes());

            shelfViewController.getTitleBar().getTitleCenter().setTextColor(getResources().getColor(SkinManager.getInstance().getTitleTextColor()));

            shelfViewController.getTitleBar().getShelfSearchIBtn().setBackgroundResource(
                    SkinManager.getInstance().getSearchButtonBackgroundRes());

            shelfViewController.getTitleBar().getShelfMoreIBtn().setBackgroundResource(
                    SkinManager.getInstance().getMoreButtonBackgroundRes());
        }
    }

    /**
     * 切换皮肤
     *
     */
    public void applyShelfItemSkin()
    {
        // Requires the grid and title bar to exist. The stored skin mode defaults to 2 and is
        // passed to the controller's adapter. Mode 1 draws both the base and overlay board
        // bitmaps. Any other mode, for example 2, passes null for the base and keeps only the
        // overlay.
        if (isAdded() && shelfViewController != null && shelfViewController.getTitleBar() != null &&
                shelfViewController.getRefreshableGrid() != null)
        {
            int skinMode = MainApplication.getSharePrefer().getInt("skin", 2);
            Logger.debug(TAG, "changeSkinShelfItem：" + skinMode);
            ShelfAdapter adapter = shelfViewController.getShelfAdapter();
            if (adapter != null)
            {
                adapter.setSkin(skinMode);
            }
            if (skinMode == 1)
            {
                shelfViewController.getRefreshableGrid().setBoardBitmaps(BitmapFactory.decodeResource(getResources(), SkinManager.getInstance().getShelfItemBaseRes()),
                        BitmapFactory.decodeResource(getResources(), SkinManager.getInstance().getShelfItemOverlayRes()));
            }
            else
            {
                shelfViewController.getRefreshableGrid().setBoardBitmaps(null, BitmapFactory.decodeResource(getResources(), SkinManager.getInstance().getShelfItemOverlayRes()));
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. Code 10001 only redraws the current adapter data.
     * Code 10002 checks for book updates at once, without the 10-minute check that onShelfShown
     * applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCode statusCode)
    {
        switch (statusCode.getCode())
        {
            case 10001:
                gridAdapter.notifyDataSetChanged();
                break;
            case 10002:
                showNewBookTip();
                break;
        }
    }

}
