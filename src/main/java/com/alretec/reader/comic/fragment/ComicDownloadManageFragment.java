/*
 * Shows the chapters of one comic held in the download list of its ComicDownloadActivity, lets the
 * user select and delete them, and starts or pauses all downloads depending on network type.
 * refreshList reads the host's list, keeps the chapters whose status is not 0 as checkedList,
 * records each one's index in the full list and gives checkedList to the adapter; deleteSelected
 * maps adapter selections back through those indices. EventBus events and a connectivity receiver,
 * both registered in onCreate and released in onDestroy, drive refreshes, edit mode and pausing.
 * The all-control label's text doubles as the started or paused state.
 */
package com.alretec.reader.comic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretec.reader.R;
import com.alretec.reader.comic.activity.ComicDownloadActivity;
import com.alretec.reader.comic.adapter.ComicDownloadManageAdapter;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.comic.util.ComicFileUtil;
import com.alretec.reader.comic.view.dialog.ComicNetWorkTipsDialog;
import com.alretec.reader.db.ComicCacheHelper;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.recyclerview.decoration.GridSpacingDecoration;
import com.km.easyhttp.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

import org.geometerplus.android.util.UIUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 漫画缓存管理界面
 */
public class ComicDownloadManageFragment extends Fragment implements ComicDownloadManageAdapter.SelectionCountListener{

    @BindView(R.id.ll_comic_download_mangager_has_data)
    LinearLayout mHasDataLayout;
    @BindView(R.id.ll_comic_download_mangager_empty_data)
    LinearLayout mEmptyDataLayout;
    @BindView(R.id.tv_comic_downloading_file_info)
    TextView mDownloadInfo;
    @BindView(R.id.grid_view_comic_downloading_manager)
    RecyclerView mGridView;
    @BindView(R.id.ll_comic_download_delete_layout)
    LinearLayout mDeleteLayout;
    @BindView(R.id.btn_comic_download_delete_layout)
    Button mDeleteBtn;
    @BindView(R.id.btn_comic_download_all_selected)
    Button mCancelBtn;
    @BindView(R.id.ll_comic_download_all_control_layout)
    LinearLayout mAllControlLayout;
    @BindView(R.id.tv_comic_download_all_control)
    TextView mAllControlTextView;

    private ComicDownloadActivity activity;
    /**
     * The host's full list, including chapters already marked with status 0; its indices are what
     * setPosition stores.
     */
    private ArrayList<ComicChapter> downloadList;
    /**
     * Chapters with non-zero status in display order; this is the list given to the adapter, so
     * index i here matches adapter selection index i.
     */
    private ArrayList<ComicChapter> checkedList;
    private ComicDownloadManageAdapter adapter;
    private String comicId;

    /**
     * Last network type read from NetworkUtils; only the values 5 and 0 let start-all run without
     * the tips dialog.
     */
    private int networkType;
    /**
     * Set only by a 30004 event and never reset in this class; once true, start-all skips the
     * dialog and network changes no longer pause downloads.
     */
    private boolean allStarted = false;
    private ComicNetWorkTipsDialog networkTipsDialog;
    private ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            comicId = bundle.getString("comic_id");
        }

        // Registering the receiver on activity relies on onAttach having stored it, which the
        // fragment lifecycle does before onCreate.
        EventBus.getDefault().register(this);
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        activity.unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to a ComicDownloadActivity host; any other host throws
        // ClassCastException here.
        this.activity = (ComicDownloadActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_download_manager,null);
        ButterKnife.bind(this,view);
        mGridView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        mGridView.addItemDecoration(new GridSpacingDecoration(2, DensityUtil.dpToPx(getActivity(), 10.0F), false));
        adapter = new ComicDownloadManageAdapter(getActivity(),comicId);
        adapter.setSelectionCountListener(this);
        networkTipsDialog = new ComicNetWorkTipsDialog(getActivity(), 2);
        // Initial snapshot of the network type; later updates come only from ConnectivityReceiver.
        networkType = NetworkUtils.getNetworkType(activity);
        // Runs last because it needs both the adapter and the bound views.
        refreshList();
        return view;
    }

    /**
     * Shows the empty state when the host list is null, empty or holds only status-0 chapters;
     * otherwise it feeds the remaining chapters to the adapter, writes their count and total size,
     * and resets the label to its started text.
     */
    private void refreshList(){
        downloadList = activity.getDownloadList();
        if(downloadList == null || downloadList.size() == 0){
            mEmptyDataLayout.setVisibility(View.VISIBLE);
            mHasDataLayout.setVisibility(View.GONE);
            mAllControlLayout.setVisibility(View.GONE);
        }else {
            // Posted whenever the host list is non-empty, before filtering, so it also fires when
            // every chapter turns out to have status 0.
            EventBus.getDefault().post(new ComicEvent(10007));

            checkedList = new ArrayList<>();
            int fileNum = 0;
            long totalSize = 0;
            for (int i = 0; i < downloadList.size(); i++) {
                ComicChapter comicChapter = downloadList.get(i);
                // status 0 marks a deleted chapter
                if (comicChapter.getStatus() != 0) {
                    // Example: statuses [1, 0, 2] give checkedList = [chapter 0, chapter 2] with
                    // positions 0 and 2, and fileNum 2.
                    comicChapter.setPosition(i);
                    checkedList.add(comicChapter);
                    fileNum++;
                    // A file size string that is not a valid int makes parseInt throw
                    // NumberFormatException and aborts the refresh.
                    totalSize += Integer.parseInt(comicChapter.getFileSize());
                }
            }
            if (checkedList.size() == 0) {
                mEmptyDataLayout.setVisibility(View.VISIBLE);
                mHasDataLayout.setVisibility(View.GONE);
                mAllControlLayout.setVisibility(View.GONE);
                // Detaches the adapter so the grid shows no items left over from the previous
                // refresh.
                mGridView.setAdapter(null);
            } else {
                mEmptyDataLayout.setVisibility(View.GONE);
                mHasDataLayout.setVisibility(View.VISIBLE);
                mAllControlLayout.setVisibility(View.VISIBLE);
                mAllControlTextView.setText("\u5168\u90e8\u6682\u505c");
                mAllControlTextView.setTextColor(getResources().getColor(R.color.color_ffffff));
                adapter.setData(checkedList);
                mGridView.swapAdapter(adapter,false);
                // Divides the summed size by 1024 * 1024 as a float, e.g. 3145728 gives 3.0, and
                // formats it with fileNum into the chapter-info string.
                String s = String.format(getString(R.string.comic_download_chapter_info),fileNum,totalSize/(1024f * 1024f));
                mDownloadInfo.setText(s);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ComicEvent event) {
        switch (event.getType()){
            case 10001:
                refreshList();
                break;
            case 10002:
                mDeleteLayout.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
                break;
            case 10003:
            // 10003 and 10005 share the edit-mode reset; deleteSelected posts 10005 itself after a
            // delete so the screen leaves edit mode.
            case 10005:
                mDeleteLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                mDeleteBtn.setText("\u5220\u9664");
                mCancelBtn.setText("\u5168\u9009");
                break;
            case 10004:
                // The deletion itself runs only when a 10004 event arrives, not in the delete()
                // click handler.
                deleteSelected();
                break;
            case 30004:
                allStarted = true;
                adapter.startAll();
                mAllControlTextView.setText("\u5168\u90e8\u6682\u505c");
                mAllControlTextView.setTextColor(getResources().getColor(R.color.color_ffffff));
                break;
        }
    }

    @OnClick(R.id.btn_comic_download_delete_layout)
    void delete(){
        CommonMethod.reportEvent(getActivity(), "downloadmanage_edit_delete");

        if(checkedList == null || checkedList.size() == 0){
            ToastUtil.showToast("\u4e0b\u8f7d\u5217\u8868\u4e3a\u7a7a");
        }else {
            if(adapter.getSelectedCount() == 0) {
                ToastUtil.showToast("\u672a\u9009\u62e9\u4efb\u4f55\u4efb\u52a1");
            }else {
                activity.showDeletePopup();
            }
        }
    }

    @OnClick(R.id.btn_comic_download_all_selected)
    void selectOrCancel(){
        if(checkedList == null || checkedList.size() == 0){
            ToastUtil.showToast("\u4e0b\u8f7d\u5217\u8868\u4e3a\u7a7a");
        }else {
            // The button labels are updated afterwards through the onSelectedCountChanged
            // callback.
            adapter.toggleSelectAll();
        }
    }

    @OnClick(R.id.tv_comic_download_all_control)
    void allStartOrPause(){
        // When CommonMethod.checkThrottle(800) reports true the click is dropped, on top of the
        // binder's debounce.
        if(CommonMethod.checkThrottle(800)){
            return;
        }

        // The label text is the state: the same literal is set wherever downloads start (here, in
        // refreshList and on event 30004), so a match means downloads are running and this click
        // pauses them.
        if("\u5168\u90e8\u6682\u505c".equals((String) mAllControlTextView.getText())){
            CommonMethod.reportEvent(getActivity(), "downloadmanage_pauseall");
            adapter.pauseAll();
            mAllControlTextView.setText("\u5168\u90e8\u5f00\u59cb");
            mAllControlTextView.setTextColor(getResources().getColor(R.color.color_36abff));
        }else {
            CommonMethod.reportEvent(getActivity(), "downloadmanage_startall");
            // Starts at once only for network types 5 or 0, or once allStarted is set; any other
            // type shows the tips dialog and leaves the label unchanged.
            if(networkType == 5 || networkType == 0 || allStarted){
                adapter.startAll();
                mAllControlTextView.setText("\u5168\u90e8\u6682\u505c");
                mAllControlTextView.setTextColor(getResources().getColor(R.color.color_ffffff));
            }else {
                networkTipsDialog.show();
            }
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if(count <= 0){
            mDeleteBtn.setText("\u5220\u9664");
            mCancelBtn.setText("\u5168\u9009");
        }else {
            mDeleteBtn.setText("\u5220\u9664(" + count+")");
            mCancelBtn.setText("\u53d6\u6d88");
        }
    }

    /**
     * Marks each selected chapter with status 0 on the calling thread, then deletes its cache
     * files and saves the chapters on a background thread, then refreshes on the UI thread.
     */
    private void deleteSelected(){
        UIUtil.addLoadingView(getActivity(), "删除中");
        boolean[] hasSelected = adapter.getSelectedStates();
        final ArrayList<ComicChapter> deleteList = new ArrayList<>();
        final ArrayList<File> deleteTask = new ArrayList<>();
        // hasSelected is indexed like checkedList, so getPosition turns selection i into the
        // matching index of downloadList.
        for(int i = 0 ; i < hasSelected.length ; i++){
            if(hasSelected[i]){
                int index = checkedList.get(i).getPosition();
                downloadList.get(index).setStatus(0);
                deleteList.add(downloadList.get(index));

                // The cache path is cacheDir + comicId + "/" + chapterId; a chapter with no file
                // on disk is still marked and saved, only not queued for file deletion.
                File file = new File(ComicCacheConfig.cacheDir + comicId + "/"+downloadList.get(index).getChapterId());
                if (file.exists()) {
                    deleteTask.add(file);
                }
            }
        }

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                adapter.prepareDelete();
                for (int i = 0 ; i < deleteTask.size() ; i ++){
                    File file = deleteTask.get(i);
                    if(file.isDirectory()) {
                        ComicFileUtil.deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
                // Saves chapters that now carry status 0, so the deletion outlives the in-memory
                // list.
                ComicCacheHelper.getInstance().saveChapters(deleteList);
                // Skips the UI refresh once the fragment has left its activity (onDetach clears the
                // reference). In that case the loading view added at the start is not removed by this code.
                final ComicDownloadActivity host = activity;
                if(host != null){
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checks again because onDetach may clear activity between posting
                            // this runnable and running it.
                            if (activity == null) {
                                return;
                            }
                            //刷新activity
                            activity.setDownloadList(downloadList);
                            // refreshList now leaves out the chapters set to status 0, and the
                            // 10005 event takes the screen out of edit mode.
                            refreshList();
                            EventBus.getDefault().post(new ComicEvent(10005));
                            UIUtil.removeLoadingView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Pauses every download when the type is neither 5 nor 0 and allStarted is false, the reverse
     * of the start condition in allStartOrPause; returns true only when it paused.
     */
    private boolean pauseIfMobileNetwork() {
        boolean isMobile = false;
        if(networkType != 5 && networkType != 0 && !allStarted) {
            adapter.pauseAll();
            mAllControlTextView.setText("\u5168\u90e8\u5f00\u59cb");
            mAllControlTextView.setTextColor(getResources().getColor(R.color.color_36abff));
            isMobile = true;
        }
        return isMobile;
    }

    private void onNetworkTypeChanged(int newType) {
        networkType = newType;
        // The boolean result is not used here.
        pauseIfMobileNetwork();
    }


    /**
     * Needs onCreateView to have run, since networkTipsDialog is created there.
     */
    public boolean isNetworkTipsShowing() {
        return networkTipsDialog.isShowing();
    }

    public void dismissNetworkTips() {
        if(networkTipsDialog.isShowing()) {
            networkTipsDialog.hide();
        }
    }

    /**
     * Inner class that reaches the fragment through getActivity and onNetworkTypeChanged; it is
     * registered on the host in onCreate and unregistered in onDestroy.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("android.net.conn.CONNECTIVITY_CHANGE".equals(action)){
                // Reads the current type from NetworkUtils instead of from the intent's extras.
                int type = NetworkUtils.getNetworkType(getActivity());
                onNetworkTypeChanged(type);
                switch (type) {
                    default:
                        break;
                }
            }
        }
    }
}
