/*
 * Shows a comic's chapters in a four-column grid, lets the reader select some, and starts their
 * download after a purchase check. Chapters come from the host ComicDownloadActivity. The adapter
 * reports selection changes back through onSelectionChanged, which keeps the info line (count,
 * size and free storage) current. The download button and several EventBus events call
 * downloadChapters, which sends the selected chapter ids to BookApi. A reply without contents
 * opens a buy or recharge dialog; a reply with contents fills in each chapter's zip and hands the
 * chapters to ComicCacheHelper.
 */
package com.alretec.reader.comic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.code.StatusCode;
import com.alretec.reader.comic.activity.ComicDownloadActivity;
import com.alretec.reader.comic.adapter.ComicAddDownloadAdapter;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.comic.entity.ComicBatchChapterEntity;
import com.alretec.reader.comic.entity.response.ComicBatchChapterResponse;
import com.alretec.reader.comic.view.dialog.BuyBatchChapterDialog;
import com.alretec.reader.comic.view.dialog.ComicNetWorkTipsDialog;
import com.alretec.reader.comic.view.dialog.RechargeDialog;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.db.ComicCacheHelper;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.recyclerview.decoration.GridSpacingDecoration;
import com.km.easyhttp.callback.JsonResponseCallback;
import com.km.easyhttp.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

import org.geometerplus.android.util.UIUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 漫画下载的添加下载 fragment
 */

public class ComicAddDownloadFragment extends Fragment implements ComicAddDownloadAdapter.ChapterSelectionListener {

    /**
     * Read from the comic_id argument in onCreate and sent with every download request; it stays
     * null when the fragment has no arguments.
     */
    private String comicId;

    @BindView(R.id.comic_add_download_gridView)
    RecyclerView mGridView;
    @BindView(R.id.comic_add_download_select_all)
    Button mSelectButton;
    @BindView(R.id.comic_add_download_btn)
    Button mDownloadButton;
    @BindView(R.id.comic_add_download_etfb_boot)
    TextView mInfo;

    private ComicAddDownloadAdapter adapter;
    private ComicDownloadActivity activity;
    /**
     * The same list the adapter shows, indexed in step with adapter.getSelection(). While it is
     * null or empty, both buttons only show a toast and return.
     */
    private ArrayList<ComicChapter> chapters;
    private int selectedCount = 0;
    /**
     * Replaced, not added to, on each selection change; the value comes from dividing the
     * adapter's size by 1024 twice.
     */
    private float selectedSizeMb = 0; // Mb

    private BuyBatchChapterDialog buyBatchDialog;
    private RechargeDialog rechargeDialog;
    private ComicNetWorkTipsDialog networkTipsDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            comicId = bundle.getString("comic_id");
        }

        // Paired with the unregister in onDestroy; both event handlers below only run between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ComicDownloadActivity or this cast throws a ClassCastException;
        // refreshChapters reads the chapter list from it.
        this.activity = (ComicDownloadActivity) getActivity();
    }

    /**
     * Rebuilds the info line from selectedCount, selectedSizeMb and the free space on external
     * storage. onCreateView, onSelectionChanged and startDownloadTasks format the same string
     * inline instead of calling this.
     */
    public void updateSelectionInfo() {
        String sb = String.format(getString(R.string.comic_add_download_info),
                selectedCount,
                selectedSizeMb,
                getAvailableStorageGb());

        mInfo.setText(sb);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_add_download, null);
        ButterKnife.bind(this, view);
        buyBatchDialog = new BuyBatchChapterDialog(getActivity());
        rechargeDialog = new RechargeDialog(getActivity());
        networkTipsDialog = new ComicNetWorkTipsDialog(getActivity(), 1);
        adapter = new ComicAddDownloadAdapter(getActivity());
        mGridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Four columns with 10dp spacing, converted to pixels for the current screen density.
        mGridView.addItemDecoration(new GridSpacingDecoration(4, DensityUtil.dpToPx(getActivity(), 10), false));
        mGridView.setAdapter(adapter);
        adapter.setListener(this);

        String sb = String.format(getString(R.string.comic_add_download_info),
                selectedCount,
                selectedSizeMb,
                getAvailableStorageGb());
        mInfo.setText(sb);

        // Runs after the adapter and its listener are set up, because refreshChapters passes the
        // activity's list straight to the adapter.
        refreshChapters();

        return view ;
    }

    private void refreshChapters() {
        chapters = activity.getDownloadList();
        // A null or empty list leaves the adapter as it was, but chapters still takes the new
        // value, so the buttons' empty checks see it.
        if (null == chapters || 0 >= chapters.size()) {
            return;
        }
        adapter.setChapters(chapters);
    }

    @Override
    public void onSelectionChanged(int selectedCount, int sizeChanged) {
        // The button label follows the count: the select-all text with nothing selected, otherwise
        // the cancel text.
        if (0 >= selectedCount) {
            mSelectButton.setText("全选");
        } else {
            mSelectButton.setText("取消");
        }

        this.selectedCount = selectedCount;
        // Dividing by 1024 twice turns 3145728 into 3.0 and 524288 into 0.5.
        selectedSizeMb = sizeChanged / 1024f / 1024f;

        String sb = String.format(getString(R.string.comic_add_download_info),
                this.selectedCount,
                selectedSizeMb,
                getAvailableStorageGb());
        mInfo.setText(sb);
    }

    @OnClick(R.id.comic_add_download_select_all)
    public void selectOrCancel() {
        // The event is reported before the empty check, so clicks with no chapters are still
        // counted.
        CommonMethod.reportEvent(getActivity(), "download_checkall");// 全选按钮
        if (null==chapters||0==chapters.size()){
            ToastUtil.show("暂无数据");
            return;
        }
        adapter.toggleSelectAll();
    }

    @OnClick(R.id.comic_add_download_btn)
    public void download() {
        CommonMethod.reportEvent(getActivity(), "download_downloadbutton");// 下载按钮
        if (null==chapters||0==chapters.size()){
            ToastUtil.show("暂无数据");
            return;
        }
        int selectedCount = adapter.getSelectedCount();
        // Nothing is requested when no chapter is selected. Otherwise the network type decides:
        // any value other than 5 shows the network tips dialog instead, and only 5 goes straight
        // to downloadChapters("0").
        if (selectedCount == 0) {
            ToastUtil.show("未选择下载章节");
        } else {
            int networkType = NetworkUtils.getNetworkType(getActivity());
            if (networkType != 5) {
                networkTipsDialog.show();
            } else {
                downloadChapters("0");
            }
        }
    }

    /**
     * Free bytes are block size times available blocks. Both are held as long before multiplying.
     * Example: 4096-byte blocks and 2621440 free blocks give 10737418240 bytes, then 10240 after
     * the truncating long division, then 10.0.
     */
    private float getAvailableStorageGb() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // whole megabytes first, then converted to GB
        return blockSize * availableBlocks / 1048576L / 1024f;
    }

    @Subscribe
    public void onEventMainThread(ComicEvent event) {
        // Any other event type is ignored. The 10006 and 30002 cases resend whatever is still
        // selected in the adapter and differ only in the type string.
        switch (event.getType()) {
            case 10005:
                refreshChapters();
                break;
            case 10006:
                downloadChapters("1");
                break;
            case 20001:
                dismissDialogs();
                break;
            case 30002:
                downloadChapters("0");
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(StatusCode code) {
        switch (code.getCode()) {
            case 50001:
                dismissDialogs();
                downloadChapters("0");
                break;
        }
    }

    /**
     * Joins the ids of the selected chapters with commas, so selection must be index-aligned with
     * chapters. Example: selection [true, false, true] over ids 11, 12, 13 gives "11,13". With
     * nothing selected the string stays empty and the request is still sent.
     */
    private void downloadChapters(String type) {
        boolean[] selection = adapter.getSelection();
        String chapterIds = "";
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                if (!"".equals(chapterIds)) {
                    chapterIds += ",";
                }
                chapterIds += chapters.get(i).getChapterId();
            }
        }
        requestDownloadInfo(comicId, chapterIds, type);
    }

    private void requestDownloadInfo(String comicId, String chapterIds, String type) {
        // The loading view is added in onStart and removed in onFinish. A failure only shows a
        // toast and leaves the selection unchanged.
        BookApi.downloadChapters(comicId, chapterIds, type, new JsonResponseCallback<ComicBatchChapterResponse>() {
            @Override
            public void onSuccess(ComicBatchChapterResponse response) {
                handleResponse((ComicBatchChapterResponse) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                UIUtil.addLoadingView(getActivity(), "数据加载中");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIUtil.removeLoadingView();
            }

            @Override
            public void onFailure(Throwable e, String errorNo) {
                ToastUtil.show("网络异常");
            }

            // A null response or null data shows an error toast. A missing or empty contents list
            // leads to showBuyDialog; any contents start the downloads.
            public void handleResponse(ComicBatchChapterResponse mResponse) {
                if (null == mResponse) {
                    ToastUtil.show("获取下载数据异常");
                    return;
                }
                ComicBatchChapterEntity entity = mResponse.getData();

                if (entity == null) {
                    ToastUtil.show("获取下载数据异常");
                    return;
                }

                ArrayList<ComicBatchChapterEntity.Contents> msg = entity.getContents();
                if (msg == null || msg.size() == 0) {
                    showBuyDialog(entity);
                } else {
                    startDownloadTasks(entity);
                }
            }
        });
    }

    private void showBuyDialog(ComicBatchChapterEntity entity) {
        String currency = entity.getCurrency();
        String balance = entity.getCurrency_user();
        String origin = entity.getCurrency_origin();
        String discount = entity.getDiscount_num();
        String desc = entity.getDiscount_desc();

        // When origin, discount or description is empty, the balance is compared with the full
        // currency price; otherwise it is compared with discount_num. These values must parse as
        // integers or parseInt throws. Example: balance "50", currency "80", discount "40" with
        // origin and description opens the buy dialog; without them it opens the recharge dialog
        // for "80".
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(discount) || TextUtils.isEmpty(desc)) {
            if (Integer.parseInt(balance) >= Integer.parseInt(currency)) {
                buyBatchDialog.bindChapterInfo(entity).show();
            } else {
                rechargeDialog.setData(currency);
                rechargeDialog.show();
            }
        } else {
            if (Integer.parseInt(balance) >= Integer.parseInt(discount)) {
                buyBatchDialog.bindChapterInfo(entity).show();
            } else {
                rechargeDialog.setData(discount);
                rechargeDialog.show();
            }
        }
    }

    /**
     * Matches each selected chapter to the response entry with the same chapter id, copies its zip
     * and sets state 1. Selected chapters with no matching entry are left out of the queue.
     */
    private void startDownloadTasks(ComicBatchChapterEntity entity) {
        ArrayList<ComicBatchChapterEntity.Contents> msg = entity.getContents();
        ArrayList<ComicChapter> comicChapters = new ArrayList<ComicChapter>();
        boolean[] select = adapter.getSelection();
        for (int i = 0; i < select.length; i++) {
            if (select[i]) {
                ComicChapter chapter = chapters.get(i);
                for (int j = 0; j < msg.size(); j++) {
                    ComicBatchChapterEntity.Contents content = msg.get(j);
                    if (content.getChapter_id().equals(chapter.getChapterId())) {
                        chapter.setZip(content.getZip());
                        chapter.setState(1);
                        comicChapters.add(chapter);
                        break;
                    }
                }
            }
        }
        // When the reply carries a currency value, it is stored as the new currency total and
        // LeftSlidingMenuFragment.ensureAdded is called; an empty value skips both.
        String currency = entity.getCurrency();
        if (!TextUtils.isEmpty(currency)) {
            CommonMethod.setCurrencyTotal(Integer.parseInt(currency));
            LeftSlidingMenuFragment.getInstance().ensureAdded();
        }

        // The counters, button label and info line are reset here directly rather than through
        // onSelectionChanged.
        adapter.setChapters(chapters);
        mSelectButton.setText("全选");
        selectedCount = 0;
        selectedSizeMb = 0;
        String sb = String.format(getString(R.string.comic_add_download_info),
                selectedCount,
                selectedSizeMb,
                getAvailableStorageGb());
        mInfo.setText(sb);
        ToastUtil.show("开始下载");

        EventBus.getDefault().post(new ComicEvent(10001, comicId));
        ComicCacheHelper.getInstance().enqueue(comicChapters);
    }

    public boolean isDialogShowing() {
        return buyBatchDialog.isShowing() || rechargeDialog.isShowing() || networkTipsDialog.isShowing();
    }

    /**
     * Hides at most one dialog per call, checking buy, then recharge, then network tips; if two
     * are open, the second stays visible.
     */
    public void dismissDialogs() {
        if (buyBatchDialog.isShowing()) {
            buyBatchDialog.hide();
        } else if (rechargeDialog.isShowing()) {
            rechargeDialog.hide();
        } else if (networkTipsDialog.isShowing()) {
            networkTipsDialog.hide();
        }
    }


}
