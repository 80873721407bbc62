/*
 * Shows one comic's chapters in a download-manage list. Each row is labelled downloaded,
 * downloading or paused from the chapter status and from whether ComicCacheHelper has the chapter
 * queued. A tap pauses or resumes a row, or in edit mode toggles its selection. setData resets the
 * selection array to the list length, and the array stays indexed by adapter position until the
 * next setData or exit from edit mode. While any status-2 chapter is queued, a main-thread Handler
 * reruns refreshTask. scheduleRefresh snapshots the queued chapters first so the task can notice
 * when one leaves status 2.
 */
package com.alretec.reader.comic.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.bookinfo.ComicChapter;
import com.alretec.reader.comic.event.ComicEvent;
import com.alretec.reader.db.ComicCacheHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 下载管理的章节格子：已下载 / 下载中 / 已暂停；编辑模式下可选中删除。
 * 有章节在下载时每秒刷新一次，有章节下载完成时发出 ComicEvent(10001, 漫画id)
 */
public class ComicDownloadManageAdapter extends RecyclerView.Adapter<ComicDownloadManageAdapter.ManageViewHolder> {

    /**
     * Polling period in milliseconds, as passed to Handler.postDelayed.
     */
    private static final long REFRESH_INTERVAL = 1000;

    private Context context;
    private String comicId;
    private ArrayList<ComicChapter> chapters = new ArrayList<ComicChapter>();
    /**
     * One flag per chapter, by position in chapters; replaced with an all-false array of the
     * current size on setData and when edit mode is turned off.
     */
    private boolean[] selectedStates = new boolean[0];
    private boolean editMode;
    private SelectionCountListener selectionCountListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while refreshTask is posted and has not run yet; it keeps the many scheduleRefresh
     * calls from onBindViewHolder from posting more than one task.
     */
    private boolean refreshing;
    /** 上次刷新时正在下载的章节 */
    private final HashSet<ComicChapter> downloading = new HashSet<ComicChapter>();

    /**
     * Runs on the main looper one interval after scheduleRefresh and compares the snapshot in
     * downloading with each chapter's current status.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that scheduleRefresh, whether called below or from rows rebound by
            // notifyDataSetChanged, may post again.
            refreshing = false;
            boolean finished = false;
            // A chapter whose status is no longer 2 has left the downloading state since the
            // snapshot; one such chapter is enough to end this round.
            for (ComicChapter chapter : downloading) {
                if (chapter.getStatus() != 2) {
                    finished = true;
                }
            }
            notifyDataSetChanged();
            // On a finish this task does not reschedule itself; polling goes on only if a rebound
            // row is still queued and calls scheduleRefresh.
            if (finished) {
                EventBus.getDefault().post(new ComicEvent(10001, comicId));
            } else {
                scheduleRefresh();
            }
        }
    };

    public ComicDownloadManageAdapter(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
    }

    /**
     * Receives the new selected count after every change to the selection, including the resets
     * done by setData and by leaving edit mode.
     */
    public interface SelectionCountListener {
        void onSelectedCountChanged(int count);
    }

    public void setSelectionCountListener(SelectionCountListener listener) {
        this.selectionCountListener = listener;
    }

    /**
     * A null list becomes empty, the selection is reset to the new size, the listener hears a
     * count of zero, and polling starts if any chapter is queued.
     */
    public void setData(ArrayList<ComicChapter> chapters) {
        this.chapters = chapters != null ? chapters : new ArrayList<ComicChapter>();
        selectedStates = new boolean[this.chapters.size()];
        notifyDataSetChanged();
        notifySelectionChanged();
        scheduleRefresh();
    }

    /**
     * Entering edit mode keeps the current selection, which is all false after setData or the last
     * exit; leaving it discards the selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedStates = new boolean[chapters.size()];
            notifySelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Queues every status-2 chapter that is not already queued, in one enqueue call, then restarts
     * polling for them.
     */
    public void startAll() {
        ArrayList<ComicChapter> paused = new ArrayList<ComicChapter>();
        for (ComicChapter chapter : chapters) {
            if (chapter.getStatus() == 2 && !ComicCacheHelper.getInstance().isQueued(chapter)) {
                paused.add(chapter);
            }
        }
        ComicCacheHelper.getInstance().enqueue(paused);
        notifyDataSetChanged();
        scheduleRefresh();
    }

    /**
     * Passes every status-2 chapter to pause, queued or not; polling is left to the pending
     * refreshTask, whose next scheduleRefresh posts nothing if no status-2 chapter is still
     * queued.
     */
    public void pauseAll() {
        ArrayList<ComicChapter> active = new ArrayList<ComicChapter>();
        for (ComicChapter chapter : chapters) {
            if (chapter.getStatus() == 2) {
                active.add(chapter);
            }
        }
        ComicCacheHelper.getInstance().pause(active);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (boolean selected : selectedStates) {
            if (selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * 未选任何章节时全选，否则全不选
     */
    public void toggleSelectAll() {
        // Example: with 2 of 5 rows selected the count is not zero, so all 5 become unselected; a
        // second call then selects all 5.
        boolean select = getSelectedCount() == 0;
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = select;
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 与 setData 的列表同序
     */
    public boolean[] getSelectedStates() {
        // This is the adapter's own array, so it reflects later taps, but setData and leaving edit
        // mode replace it with a new one.
        return selectedStates;
    }

    /**
     * 删除前（后台线程）停止选中章节的下载，以免删除后又写入文件
     */
    public void prepareDelete() {
        ArrayList<ComicChapter> selected = new ArrayList<ComicChapter>();
        // Both bounds are checked so that a selection array and a chapter list of different
        // lengths cannot index past either.
        for (int i = 0; i < selectedStates.length && i < chapters.size(); i++) {
            if (selectedStates[i]) {
                selected.add(chapters.get(i));
            }
        }
        ComicCacheHelper.getInstance().pause(selected);
    }

    private void notifySelectionChanged() {
        if (selectionCountListener != null) {
            selectionCountListener.onSelectedCountChanged(getSelectedCount());
        }
    }

    /**
     * 记下正在下载的章节，下次刷新时据此发现下载完成
     */
    private void scheduleRefresh() {
        // Skipping while a task is pending also skips retaking the snapshot, so chapters queued
        // after it was taken are only picked up in the next round.
        if (refreshing) {
            return;
        }
        downloading.clear();
        for (ComicChapter chapter : chapters) {
            if (chapter.getStatus() == 2 && ComicCacheHelper.getInstance().isQueued(chapter)) {
                downloading.add(chapter);
            }
        }
        // With nothing queued no task is posted and refreshing stays false.
        if (!downloading.isEmpty()) {
            refreshing = true;
            handler.postDelayed(refreshTask, REFRESH_INTERVAL);
        }
    }

    /**
     * Removing the pending task stops the loop once the list leaves the RecyclerView, and
     * resetting the flag lets a later attach start it again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        handler.removeCallbacks(refreshTask);
        refreshing = false;
    }

    @Override
    public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comic_download_manage, parent, false);
        return new ManageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ManageViewHolder holder, int position) {
        final ComicChapter chapter = chapters.get(position);
        holder.title.setText(chapter.getTitle());
        // Downloaded chapters show their file size, and the others show the size from the server;
        // both are byte counts held in strings.
        String size = chapter.getStatus() == 1 ? chapter.getFileSize() : chapter.getSize();
        // An empty value shows as 0.0M; otherwise bytes are scaled to megabytes, e.g. "1572864"
        // gives 1572864 / 1024 / 1024 = 1.5 and shows "1.5M".
        float mb = TextUtils.isEmpty(size) ? 0f : Long.parseLong(size) / 1024f / 1024f;
        holder.size.setText(String.format("%.1fM", mb));
        if (chapter.getStatus() == 1) {
            holder.state.setText("已下载");
        } else if (ComicCacheHelper.getInstance().isQueued(chapter)) {
            holder.state.setText("下载中");
            // A bound downloading row makes sure polling runs, which also covers chapters queued
            // outside this adapter.
            scheduleRefresh();
        } else {
            holder.state.setText("已暂停");
        }
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Outside edit mode the box is hidden and also unchecked, so a recycled view never keeps
        // an old check.
        holder.check.setChecked(editMode && selectedStates[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows may have moved since binding;
                // NO_POSITION means the row is being removed.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // In edit mode a tap only flips the selection; otherwise only status-2 chapters
                // react, so taps on downloaded rows do nothing.
                if (editMode) {
                    selectedStates[index] = !selectedStates[index];
                    notifyItemChanged(index);
                    notifySelectionChanged();
                } else if (chapter.getStatus() == 2) {
                    // A tap pauses a downloading chapter and resumes a paused one.
                    ArrayList<ComicChapter> one = new ArrayList<ComicChapter>();
                    one.add(chapter);
                    // Only a resume calls scheduleRefresh; after a pause, the pending task's next
                    // round leaves the chapter out of its snapshot if it is no longer queued.
                    if (ComicCacheHelper.getInstance().isQueued(chapter)) {
                        ComicCacheHelper.getInstance().pause(one);
                    } else {
                        ComicCacheHelper.getInstance().enqueue(one);
                        scheduleRefresh();
                    }
                    notifyItemChanged(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Holds the four child views, looked up once per inflated row so that binding does not repeat
     * findViewById.
     */
    static class ManageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView state;
        TextView size;
        CheckBox check;

        ManageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_comic_manage_title);
            state = (TextView) itemView.findViewById(R.id.tv_comic_manage_state);
            size = (TextView) itemView.findViewById(R.id.tv_comic_manage_size);
            check = (CheckBox) itemView.findViewById(R.id.cb_comic_manage_select);
        }
    }
}
