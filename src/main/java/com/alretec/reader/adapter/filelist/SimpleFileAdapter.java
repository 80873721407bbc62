/*
 * Binds a flat list of FileInfo items to the simple file row layout, with no grouping or headers.
 * getView inflates or recycles a row and caches its child views in a SimpleFileViewHolder tag.
 * bindItem then fills the icon, the name and an info line showing either an item count for
 * directories or the type and formatted size for files. Files that are neither directories nor
 * already in the local shelf get a checkbox. Its changes are written to FileInfo.Selected and,
 * when a handler was supplied, posted as message 20141111.
 */
package com.alretec.reader.adapter.filelist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.models.FileInfo;

import java.util.List;

public class SimpleFileAdapter extends BaseFileAdapter {

    /**
     * A null list keeps the files value inherited from BaseFileAdapter. A null handler means
     * selection changes update the items but are not reported.
     */
    public SimpleFileAdapter(List<FileInfo> files, Context context, Handler handler) {
        if (null != files)
            this.files = files;

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.handler = handler;
    }

    public SimpleFileAdapter(List<FileInfo> files, Context context) {
        this(files, context, null);
    }

    public SimpleFileAdapter(Context context, Handler handler) {
        this(null, context, handler);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SimpleFileViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_simple_file_item, null);

            holder = new SimpleFileViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
            holder.shelfText = (TextView) convertView.findViewById(R.id.add_shelf_tip_text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (SimpleFileViewHolder) convertView.getTag();
        }

        // position is used directly as an index, so it must be below files.size(). With a null or
        // empty list the returned view is left unbound.
        if (null != files && files.size() > 0)
            bindItem(holder, files.get(position));

        return convertView;
    }

    private void bindItem(SimpleFileViewHolder holder, final FileInfo fileInfo) {
        if (null != holder && null != files && null != fileInfo) {
            holder.icon.setBackgroundResource(fileInfo.fileIcon);
            holder.nameText.setText(fileInfo.fileName);
            // For files, fileSize must hold a decimal number, since Long.parseLong throws on
            // anything else, including null.
            if (fileInfo.isDir)
                holder.infoText.setText(fileInfo.count + "项");
            else
                holder.infoText.setText(String.format("类型：%s   大小：%s", fileInfo.fileType, FileUtils.formatSize(Long.parseLong(fileInfo.fileSize))));

            // Each branch sets both checkbox and shelf tip visibility, because a recycled row may
            // have shown the other state.
            if (fileInfo.isDir) {
                holder.checkBox.setVisibility(View.GONE);
                holder.shelfText.setVisibility(View.GONE);
            } else {
                if (fileInfo.isInLocalShelf) {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.shelfText.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The listener is set before setChecked, so a recycled row's check change
                    // lands on this fileInfo and not on the item the row last showed.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            fileInfo.Selected = isChecked;
                            Logger.debug("fileInfo.name" + fileInfo.fileName + "	" + ":" + fileInfo.Selected);
                            if (handler != null) {
                                handler.sendEmptyMessage(20141111);
                            }
                        }
                    });
                    holder.checkBox.setChecked(fileInfo.Selected);
                    holder.shelfText.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class SimpleFileViewHolder {
        ImageView icon;
        TextView nameText;
        TextView infoText;
        CheckBox checkBox;
        TextView shelfText;
    }
}
