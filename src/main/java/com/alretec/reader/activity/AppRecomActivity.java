/*
 * Shows the reward app list together with the state of its downloads. onCreate sets up the list
 * and registers a TaskReceiver on DownloadManager.ACTION, onResume fetches the apps again and asks
 * the download engine for its task list, and onDestroy unregisters the receiver. TaskListener
 * keeps downloadTasks, keyed by save path, in step with the broadcasts and refreshes the adapter,
 * which was handed the map in onCreate.
 */
package com.alretec.reader.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alneria.download.DownloadListener;
import com.alneria.download.DownloadManager;
import com.alneria.download.DownloadTask;
import com.alneria.download.TaskReceiver;
import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.AppRecomAdapter;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.AppRecomEntity;
import com.alretec.reader.models.AppRecomMod;
import com.alretec.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-install reward list: apps to download and install for coins. Running downloads show
 * their progress in the rows (the download engine's broadcasts, by the apk's path).
 */
public class AppRecomActivity extends BaseBackActivity {

    private ListView listView;
    private TextView emptyView;
    private AppRecomAdapter adapter;
    /**
     * The latest snapshot of each download by its save path; only TaskListener changes it.
     */
    private final Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
    private TaskReceiver taskReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recom);
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.app_recom_title));
        listView = (ListView) findViewById(R.id.app_recom_list);
        emptyView = (TextView) findViewById(R.id.app_recom_empty);
        adapter = new AppRecomAdapter(this);
        adapter.setDownloadTasks(downloadTasks);
        listView.setAdapter(adapter);

        taskReceiver = new TaskReceiver(new TaskListener());
        // Registered on the application context's manager; onDestroy has to unregister from that
        // same one.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(taskReceiver, new IntentFilter(DownloadManager.ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadApps();
        // The answer arrives as onTaskList and replaces the whole map, so the rows match the
        // engine each time the page comes back.
        DownloadManager.getInstance().requestTaskList();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(taskReceiver);
        super.onDestroy();
    }

    private void loadApps() {
        AppRecomMod.getInstance().getAppList(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object ret) {
                ArrayList<AppRecomEntity> apps = (ArrayList<AppRecomEntity>) ret;
                adapter.setApps(apps);
                // A null or empty result shows the empty view and hides it otherwise.
                emptyView.setVisibility(apps == null || apps.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int oriStatus, String oriMsg) {
                ToastUtil.show(oriMsg);
                // On failure the rows already shown stay; the empty view appears only when there
                // are none.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public AppRecomAdapter getAdapter() {
        return adapter;
    }

    /**
     * Keeps the task map in step with the engine; a finished, failed or cancelled task leaves it
     * and the list is fetched again.
     */
    private class TaskListener implements DownloadListener {

        /**
         * Each event carries a fresh copy, so the entry is replaced rather than updated; a null
         * task is ignored.
         */
        private void keep(DownloadTask task) {
            if (task != null) {
                downloadTasks.put(task.getSavePath(), task);
                adapter.notifyDataSetChanged();
            }
        }

        private void drop(DownloadTask task) {
            if (task != null) {
                downloadTasks.remove(task.getSavePath());
                // Also fetches the app list again, so the rows are rebuilt once a download ends in
                // any way.
                loadApps();
            }
        }

        @Override
        public void onStart(DownloadTask downloadTask) {
            keep(downloadTask);
        }

        @Override
        public void onError(DownloadTask downloadTask, String errorMsg) {
            drop(downloadTask);
        }

        @Override
        public void onSuccess(DownloadTask downloadTask) {
            drop(downloadTask);
        }

        @Override
        public void onWait(DownloadTask downloadTask) {
            keep(downloadTask);
        }

        @Override
        public void onUpdateProgress(DownloadTask downloadTask) {
            keep(downloadTask);
        }

        @Override
        public void onTaskList(List<DownloadTask> taskList) {
            // Cleared first, so downloads the engine no longer lists vanish; a null list leaves
            // the map empty.
            downloadTasks.clear();
            if (taskList != null) {
                for (DownloadTask task : taskList) {
                    downloadTasks.put(task.getSavePath(), task);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel(DownloadTask downloadTask) {
            drop(downloadTask);
        }
    }
}
