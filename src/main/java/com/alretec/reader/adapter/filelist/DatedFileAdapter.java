/*
 * Lists files grouped by date type in a pinned-header list, using the simple file row layout and
 * showing its header text only above the row that starts each group. getView binds a row through
 * bindItem and decides header visibility with isFirstInGroup. The scroll callback asks a
 * PinnedHeaderListView to update its header, and the header state comes from getPinnedHeaderState
 * and configurePinnedHeader. Both group checks compare only neighbouring items, so rows of the
 * same date type must sit next to each other in files. Checkbox changes are written into each
 * FileInfo and, when a handler was given, posted to it as message 20150611.
 */
package com.alretec.reader.adapter.filelist;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.util.FileUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.models.FileInfo;
import com.alretec.reader.views.PinnedHeaderListView;

import java.util.List;

public class DatedFileAdapter extends BaseFileAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * A null list leaves the files field at whatever BaseFileAdapter gives it. A null handler
     * means checkbox changes still update the items but are not reported.
     */
    public DatedFileAdapter(List<FileInfo> files, Context context, Handler handler) {
        if (null != files)
            this.files = files;

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.handler = handler;
    }

    public DatedFileAdapter(List<FileInfo> files, Context context) {
        this(files, context, null);
    }

    public DatedFileAdapter(Context context, Handler handler) {
        this(null, context, handler);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DatedFileViewHolder holder;
        if (null == convertView) {
            // The simple file row layout also holds header_text, so both file adapters share one
            // layout. The child views are looked up once per inflated row and kept in the tag for
            // reuse.
            convertView = inflater.inflate(R.layout.item_simple_file_item, null);

            holder = new DatedFileViewHolder();
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
            holder.shelfText = (TextView) convertView.findViewById(R.id.add_shelf_tip_text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (DatedFileViewHolder) convertView.getTag();
        }

        // With a null or empty list nothing is bound, so a recycled view keeps whatever it showed
        // before.
        if (null != files && files.size() > 0) {
            bindItem(holder, files.get(position));
            Logger.error("ahq" , "当前分类：" + files.get(position).getDateType());
            // Example with date types [1, 1, 2]: rows 0 and 2 show a header and row 1 hides it. A
            // date type outside 1 to 3 leaves strHeader null, so the header is shown with empty
            // text.
            if (isFirstInGroup(position)) {
                String strHeader = null;
                switch (files.get(position).getDateType()) {
                    case 1:
                        strHeader = "一天以内";
                        break;
                    case 2:
                        strHeader = "一个月以内";
                        break;
                    case 3:
                        strHeader = "一个月以前";
                        break;
                }
                holder.headerText.setText(strHeader);
                holder.headerText.setVisibility(View.VISIBLE);
            } else {
                // The header must be hidden explicitly because a recycled row may have shown one
                // for an earlier position.
                holder.headerText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * <p>判断是否是第一个元素</p> 
     */
    private boolean isFirstInGroup(int position) {
        // Position 0 always starts a group. Any other position compares its date type with the
        // previous item's, and gives false when either item is null or either type is below 1.
        if (0 == position)
            return true;
        if (position >= 0) {
            FileInfo fileInfo1 = files.get(position);
            FileInfo fileInfo2 = files.get(position - 1);
            if (fileInfo1 != null && fileInfo2 != null) {
                int type1 = fileInfo1.getDateType();
                int type2 = fileInfo2.getDateType();
                if (type1 >= 1 && type2 >= 1) {
                    if (type1 != type2)
                        return true;
                    else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * <p>判断是否是最后一个元素</p> 
     */
    private boolean isLastInGroup(int position) {
        // Gives true only when a next item exists and its date type differs, with both types at
        // least 1. The final item, null items and out-of-range positions all give false. Example
        // with [1, 1, 2]: position 1 gives true, and positions 0 and 2 give false.
        if (files != null && files.size() > 0 && position < files.size()) {
            FileInfo fileInfo1 = files.get(position);
            FileInfo fileInfo2 = null;
            if (position + 1 < files.size()) {
                fileInfo2 = files.get(position + 1);
            }
            if (fileInfo1 != null && fileInfo2 != null) {
                int type1 = fileInfo1.getDateType();
                int type2 = fileInfo2.getDateType();
                if (type1 >= 1 && type2 >= 1) {
                    if (type1 != type2)
                        return true;
                    else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    private void bindItem(DatedFileViewHolder holder, final FileInfo fileInfo) {
        if (null != holder && null != files && null != fileInfo) {
            holder.icon.setBackgroundResource(fileInfo.fileIcon);
            holder.nameText.setText(fileInfo.fileName);
            // For non-directories, fileSize must hold a decimal number, since Long.parseLong
            // throws NumberFormatException on anything else.
            if (fileInfo.isDir)
                holder.infoText.setText(fileInfo.count + "项");
            else
                holder.infoText.setText(String.format("类型：%s   大小：%s", fileInfo.fileType, FileUtils.formatSize(Long.parseLong(fileInfo.fileSize))));

            // Directories show neither checkbox nor shelf tip. Files already in the local shelf
            // show the tip instead of a checkbox, so only the remaining files can be selected.
            if (fileInfo.isDir) {
                holder.checkBox.setVisibility(View.GONE);
                holder.shelfText.setVisibility(View.GONE);
            } else {
                if (fileInfo.isInLocalShelf) {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.shelfText.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The listener is replaced before setChecked, so on a recycled row the
                    // programmatic check change writes into this fileInfo and not into the item
                    // the row showed before.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            fileInfo.Selected = isChecked;
                            Logger.debug("fileInfo.name" + fileInfo.fileName + "	" + ":" + fileInfo.Selected);
                            if (handler != null) {
                                handler.sendEmptyMessage(20150611);
                            }
                        }
                    });
                    holder.checkBox.setChecked(fileInfo.Selected);
                    holder.shelfText.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll passes the first visible position so the pinned header can be recomputed.
        // Any other list view type is ignored.
        if (view instanceof PinnedHeaderListView)
            ((PinnedHeaderListView) view).updatePinnedHeaders(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Gives 0 for an empty adapter or a negative position, 2 when the position is the last of
        // its date group, and 1 otherwise.
        if (getCount() == 0 || position < 0)
            return 0;

        if (isLastInGroup(position))
            return 2;

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        String title = null;
        // getItem comes from BaseFileAdapter and is cast to FileInfo. A date type outside 1 to 3
        // leaves title null, and the header then keeps its previous text.
        int type = ((FileInfo) getItem(position)).getDateType();
        switch (type) {
            case 1:
                title = "一天以内";
                break;
            case 2:
                title = "一个月以内";
                break;
            case 3:
                title = "一个月以前";
                break;
        }
        Logger.error("ahq", "标题为-----------" + title);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) header.findViewById(R.id.header_text)).setText(title);
        }
    }

    static class DatedFileViewHolder {
        ImageView icon;
        TextView headerText;
        TextView nameText;
        TextView infoText;
        CheckBox checkBox;
        TextView shelfText;
    }

}
