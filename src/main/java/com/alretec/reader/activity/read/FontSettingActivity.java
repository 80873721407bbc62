/*
 * Lists the fonts the server offers and keeps each row's download state current. onCreate sets up
 * the list with an empty adapter, registers a local broadcast receiver for the download manager's
 * events and then requests the font list; showFonts turns the JSON into FontEntity rows, marking
 * each as downloaded when its .ttf file already exists in the font folder. Download events are
 * matched to rows by save path, and only paths inside the font folder are handled. The receiver is
 * unregistered in onDestroy, and finish always reports RESULT_OK to the caller.
 */
package com.alretec.reader.activity.read;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alneria.download.DownloadListener;
import com.alneria.download.DownloadManager;
import com.alneria.download.DownloadTask;
import com.alneria.download.TaskReceiver;
import com.alretec.reader.R;
import com.alretec.reader.activity.BaseBackActivity;
import com.alretec.reader.adapter.read.FontSettingAdapter;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.entities.FontEntity;
import com.alretec.reader.models.CustomFontManager;
import com.alretec.reader.util.ErrorCodes;
import com.alretec.reader.util.StatusBarUtil;
import com.alretec.reader.util.ToastUtil;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's font list (started for result 999 from the reading settings): the fonts the server
 * offers, each downloaded into the font folder, then used by the reader when chosen.
 */
public class FontSettingActivity extends BaseBackActivity {

    private FontSettingAdapter adapter;
    private TextView emptyView;
    /**
     * Registered in onCreate and unregistered in onDestroy; it turns the download manager's
     * broadcasts into FontDownloadListener calls.
     */
    private TaskReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setSystemBarTransparent(this);
        setContentView(R.layout.activity_font_setting);
        initTitleBar();
        if (titleBar != null) {
            titleBar.setCenterTitle("字体设置");
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.font_list);
        emptyView = (TextView) findViewById(R.id.font_empty_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FontSettingAdapter(this);
        // Starts with an empty list, so getItemCount() in updateEmptyView works even when the
        // request fails before any list arrives.
        adapter.setFontList(new ArrayList<FontEntity>());
        list.setAdapter(adapter);
        receiver = new TaskReceiver(new FontDownloadListener());
        // Registered before the font list is loaded, so download events can arrive while the list
        // is still empty.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION));
        loadFonts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The font in use may have changed from a row's button.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Set on every way out, the back key included, so the caller always gets RESULT_OK however
        // the screen was left.
        setResult(RESULT_OK);
        super.finish();
    }

    /** {status, data: [{name, size, icon, link}]}; each font is saved as the font folder + name.ttf. */
    private void loadFonts() {
        try {
            // The response is cast to JSONObject in onSuccess, so the client is relied on to hand
            // back parsed JSON.
            EasyHttpClient.get(ApiParamUtils.buildActionUrl("font", "list"), ApiParamUtils.buildBaseRequest(),
                    new HttpCallback<Object>() {
                        @Override
                        public void onSuccess(Object response) {
                            showFonts((JSONObject) response);
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            // A failed request shows the generic message for 100000 and then the
                            // empty view, since the adapter still holds its empty list.
                            ToastUtil.show(ErrorCodes.MESSAGES.get(100000));
                            updateEmptyView();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            updateEmptyView();
        }
    }

    private void showFonts(JSONObject response) {
        final ArrayList<FontEntity> fonts = new ArrayList<FontEntity>();
        try {
            // Any status other than 1 shows the server's message and leaves the list empty.
            if (response.optInt("status") == 1) {
                final JSONArray data = response.getJSONArray("data");
                final String dir = CustomFontManager.getInstance().getFontDir();
                final Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject font = data.getJSONObject(i);
                    // Example: with font folder D and name "A", the font file is D + "A.ttf"; the
                    // folder string is joined as is, so it must already end with a separator.
                    final String path = dir + font.getString("name") + ".ttf";
                    // The two added keys sit beside the server's fields, so Gson fills them in the
                    // same fromJson pass.
                    font.put("local_path", path);
                    // True only when that path is an existing regular file, so a half-written or
                    // missing file shows as not downloaded.
                    font.put("is_download", new File(path).isFile());
                    fonts.add(gson.fromJson(font.toString(), FontEntity.class));
                }
            } else {
                ToastUtil.show(response.optString("message"));
            }
        } catch (Exception e) {
            // A bad entry stops the loop; fonts parsed before it are still shown, because
            // setFontList runs after the catch.
            e.printStackTrace();
            ToastUtil.show(ErrorCodes.MESSAGES.get(100002));
        }
        adapter.setFontList(fonts);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The empty view is shown exactly when the adapter has no rows.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /** Download events of the fonts: the row of the task's save path shows them. */
    private class FontDownloadListener implements DownloadListener {
        private void update(DownloadTask task) {
            // Other downloads arrive through the same broadcast, so any task whose save path does
            // not start with the font folder is ignored.
            if (task == null || task.getSavePath() == null
                    || !task.getSavePath().startsWith(CustomFontManager.getInstance().getFontDir())) {
                return;
            }
            adapter.putDownloadInfo(task);
            // The row is looked up by its local path, the same path showFonts built from the
            // folder and the font name.
            adapter.notifyItemChanged(adapter.indexOfLocalPath(task.getSavePath()));
        }

        @Override
        public void onStart(DownloadTask downloadTask) {
            update(downloadTask);
        }

        @Override
        public void onError(DownloadTask downloadTask, String errorMsg) {
            update(downloadTask);
        }

        @Override
        public void onSuccess(DownloadTask downloadTask) {
            update(downloadTask);
        }

        @Override
        public void onWait(DownloadTask downloadTask) {
            update(downloadTask);
        }

        @Override
        public void onUpdateProgress(DownloadTask downloadTask) {
            update(downloadTask);
        }

        @Override
        public void onTaskList(List<DownloadTask> taskList) {
            // A null task list is skipped; otherwise each task goes through the same filter as a
            // single event.
            if (taskList != null) {
                for (DownloadTask task : taskList) {
                    update(task);
                }
            }
        }

        @Override
        public void onCancel(DownloadTask downloadTask) {
            update(downloadTask);
        }
    }
}
