/*
 * Shows downloadable fonts in a RecyclerView and drives one button per row. The button reflects
 * the font's state: in use, ready to enable, downloading with a percentage, or not downloaded.
 * Download progress comes from a map of DownloadTask objects keyed by local save path, taken from
 * CustomFontManager; putDownloadInfo adds to it, and updateButton removes entries on success,
 * error or cancel. A click acts on the button's current text, either switching the reader's font
 * through FBReaderApp or queuing and starting a download.
 */
package com.alretec.reader.adapter.read;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.entities.FontEntity;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.models.CustomFontManager;
import com.alretec.reader.views.Base2345ImageView;
import com.alneria.download.DownloadManager;
import com.alneria.download.DownloadTask;
import com.alneria.download.TaskStatusHolder;

import java.util.ArrayList;
import java.util.Map;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class FontSettingAdapter extends RecyclerView.Adapter<FontSettingAdapter.FontViewHolder> {

    private Context context;
    /**
     * Taken once from CustomFontManager when the adapter is created. All puts and removes below
     * act on this reference.
     */
    private Map<String, DownloadTask> downloadInfos = CustomFontManager.getInstance().getFontDownloadInfos();
    private ArrayList<FontEntity> fontList;

    public FontSettingAdapter(Context context) {
        this.context = context;
    }

    public void putDownloadInfo(DownloadTask task) {
        // Keyed by save path, the same key that bindItem and updateButton build from
        // getLocal_path. The two paths must match for progress to show.
        downloadInfos.put(task.getSavePath(), task);
    }

    public void setFontList(ArrayList<FontEntity> fontList) {
        this.fontList = fontList;
        notifyDataSetChanged();
    }

    public void addFonts(ArrayList<FontEntity> fontList) {
        // Requires setFontList to have run first, and appends to that same list.
        this.fontList.addAll(fontList);
        notifyDataSetChanged();
    }

    /**
     * A linear search by local path. When nothing matches it returns 0, the same value as a match
     * at the first row.
     */
    public int indexOfLocalPath(String localPath) {
        for (int i = 0; i < fontList.size(); i++) {
            if (localPath.equals(fontList.get(i).getLocal_path())) {
                return i;
            }
        }
        return 0;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        @BindView(2131624839)
        Base2345ImageView icon;
        @BindView(2131624840)
        TextView name;
        @BindView(2131624841)
        TextView size;
        @BindView(2131624842)
        public TextView btn;

        public FontViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * i must be the row of the font this task belongs to. On success, error or cancel, that font's
     * map entry is removed, and on success the font is also marked as downloaded so later binds
     * take the downloaded branch.
     */
    public void updateButton(FontViewHolder holder, DownloadTask task, int i) {
        TaskStatusHolder.TaskStatus status = task.getStatus();
        if (status == TaskStatusHolder.TaskStatus.Wait) {
            holder.btn.setTextColor(context.getResources().getColor(R.color.light_grey));
            holder.btn.setText("等待");
            holder.btn.setBackgroundResource(R.drawable.bg_down_ing);
        } else if (status == TaskStatusHolder.TaskStatus.Start) {
            holder.btn.setTextColor(context.getResources().getColor(R.color.light_grey));
            holder.btn.setText("0%");
            holder.btn.setBackgroundResource(R.drawable.bg_down_ing);
        } else if (status == TaskStatusHolder.TaskStatus.Success) {
            downloadInfos.remove(fontList.get(i).getLocal_path());
            holder.btn.setTextColor(context.getResources().getColor(R.color.light_grey));
            holder.btn.setText("启用");
            holder.btn.setBackgroundResource(R.drawable.bg_down_ing);
            fontList.get(i).setIs_download(true);
        } else if (status == TaskStatusHolder.TaskStatus.Error
                || status == TaskStatusHolder.TaskStatus.Cancel) {
            downloadInfos.remove(fontList.get(i).getLocal_path());
            holder.btn.setTextColor(context.getResources().getColor(R.color.font_grey));
            holder.btn.setText("下载");
            holder.btn.setBackgroundResource(R.drawable.bg_down_start);
        } else if (status == TaskStatusHolder.TaskStatus.Running) {
            holder.btn.setTextColor(context.getResources().getColor(R.color.light_grey));
            // The percentage is computed from sizes, with the float cast avoiding integer
            // division. For example, 512 of 2048 gives 0.25, times 100 makes 25, shown as 25%.
            holder.btn.setText(((int) ((task.getDownloadedSize() / (float) task.getTotalSize()) * 100)) + "%");
            holder.btn.setBackgroundResource(R.drawable.bg_down_ing);
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_font_list_item, parent, false);
        FontViewHolder holder = new FontViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    public void bindItem(final FontViewHolder holder, int position) {
        // Downloaded fonts show either the in-use label or the enable label. Other fonts show the
        // state of a tracked task for their path, or the download label when there is none.
        if (fontList != null && fontList.get(position) != null) {
            final FontEntity entity = fontList.get(position);
            if (entity != null) {
                holder.icon.setImageURI(entity.getIcon());
                holder.name.setText(entity.getName());
                holder.size.setText(entity.getSize());
                if (entity.getIs_download()) {
                    // A font counts as in use when its local path equals CustomFontManager's
                    // current font path. A background resource of 0 removes the background.
                    if (entity.getLocal_path().equals(CustomFontManager.getInstance().getCurrentFontPath())) {
                        holder.btn.setTextColor(context.getResources().getColor(R.color.font_grey));
                        holder.btn.setText("使用中");
                        holder.btn.setBackgroundResource(0);
                    } else {
                        holder.btn.setTextColor(context.getResources().getColor(R.color.light_grey));
                        holder.btn.setText("启用");
                        holder.btn.setBackgroundResource(R.drawable.bg_down_ing);
                    }
                } else {
                    if (downloadInfos.containsKey(entity.getLocal_path())) {
                        updateButton(holder, downloadInfos.get(entity.getLocal_path()), position);
                    } else {
                        holder.btn.setTextColor(context.getResources().getColor(R.color.font_grey));
                        holder.btn.setText("下载");
                        holder.btn.setBackgroundResource(R.drawable.bg_down_start);
                    }
                }
                // A new listener is set on every bind, so a recycled holder acts on its current
                // entity. The handler compares the button text with the same literal labels set
                // above, so changing a label means changing it in both places.
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("启用".equals(holder.btn.getText()) && FBReaderApp.Instance() != null) {
                            // Asks every row to rebind, which recomputes the in-use label from
                            // CustomFontManager.
                            notifyDataSetChanged();
                            //设置自定义字体
                            FBReaderApp.Instance().runAction("changeFont", entity.getLocal_path());
                            ToastUtil.show("字体设置成功");
                        } else if ("下载".equals(holder.btn.getText())) {
                            // Queues the link to be saved at the entity's local path, then starts
                            // the manager. The row is not changed here; it shows progress only
                            // once a task for this path is in downloadInfos and the row is bound
                            // again.
                            DownloadManager.getInstance().addTask(entity.getLink(), entity.getLocal_path(), null);
                            DownloadManager.getInstance().start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size without a null check, so setFontList must run before the adapter is asked
        // for a count.
        return fontList.size();
    }

}
