/*
 * Shows comic chapters as numbered cells that can be picked for download, and keeps a per-position
 * selection flag together with a running count and a summed size. Every change is reported to an
 * optional ChapterSelectionListener. setChapters must run before any cell is bound, because it
 * sizes the selection array to the list and resets both counters. Clicking a cell toggles one
 * flag. toggleSelectAll either selects every chapter whose status is 0 or clears everything.
 */
package com.alretec.reader.comic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretec.reader.R;
import com.alretec.reader.bookinfo.ComicChapter;

import java.util.ArrayList;

public class ComicAddDownloadAdapter extends RecyclerView.Adapter {
    
    private ArrayList<ComicChapter> chapters;
    
    /**
     * Uses the same indices as chapters and is reallocated on every setChapters call.
     */
    private boolean[] selection; // 选中状态
    
    /**
     * Counts the true flags in selection. The click handler, selectAll and deselectAll keep it in
     * step.
     */
    private int selectedCount;
    
    /**
     * Sum of getSize() parsed as int over the selected chapters, so selecting sizes "120" and "80"
     * gives 200.
     */
    private int selectedSize;
    
    private ChapterSelectionListener listener;
    
    private Context context;
    
    public ComicAddDownloadAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * The list must be non-null, because its size() is read here. All earlier selection is
     * discarded.
     */
    public void setChapters(ArrayList<ComicChapter> chapters) {
        this.chapters = chapters;
        selectedCount = 0;
        selectedSize = 0;
        selection = new boolean[this.chapters.size()];
        
        notifyDataSetChanged();
    }
    
    public ArrayList<ComicChapter> getChapters() {
        return chapters;
    }
    
    public void setListener(ChapterSelectionListener listener) {
        this.listener = listener;
    }
    
    public boolean[] getSelection() {
        return selection;
    }
    
    public int getSelectedCount() {
        return selectedCount;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapter((ComicAddDownloadVH) holder, position);
    }
    
    public ComicAddDownloadVH inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comic_addlist, parent, false);
        return new ComicAddDownloadVH(view);
    }
    
    public void bindChapter(final ComicAddDownloadVH holder, final int position) {
        final ComicChapter chapter = chapters.get(position);
        if (null != chapter) {
            // Shows the 1-based position rather than a name, so position 0 displays "1". The +
            // operators run left to right, so the numbers add before the string is appended.
            holder.chapter_name.setText(position + 1 + "");
            // Only charge type "1" hides the free label. Any other value, including null, shows
            // it.
            if ("1".equals(chapter.getChargeType())) {
                holder.free.setVisibility(View.GONE);
            } else {
                holder.free.setVisibility(View.VISIBLE);
            }
            int chapter_status = chapter.getStatus();
            
            // Any nonzero status shows the lock background whatever the flag says. Only status 0
            // shows the selection state.
            if (chapter_status != 0) {
                holder.chapter_name.setBackgroundResource(R.mipmap.comic_content_chaptername_lock);
            } else {
                if (selection[position]) {
                    holder.chapter_name.setBackgroundResource(R.mipmap.comic_content_chaptername_clicked);
                } else {
                    holder.chapter_name.setBackgroundResource(R.mipmap.comic_content_chaptername_nor);
                }
            }
            
            // The listener is cleared explicitly because a recycled holder could still carry one
            // from a previous position.
            if (chapter_status == 1 || chapter_status == 2) {
                holder.chapter_name.setOnClickListener(null);
            } else {
                holder.chapter_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time. parseInt throws if the size is
                        // not a decimal integer.
                        selection[position] = !selection[position];
                        if (selection[position]) {
                            selectedCount++;
                            selectedSize += Integer.parseInt(chapter.getSize());
                            // Sets the background directly instead of rebinding the item.
                            holder.chapter_name.setBackgroundResource(R.mipmap.comic_content_chaptername_clicked);
                        } else {
                            selectedCount--;
                            selectedSize -= Integer.parseInt(chapter.getSize());
                            holder.chapter_name.setBackgroundResource(R.mipmap.comic_content_chaptername_nor);
                        }
                        notifySelectionChanged();
                    }
                });
            }
        }
    }
    
    class ComicAddDownloadVH extends RecyclerView.ViewHolder {
        
        @BindView(R.id.chapter_name)
        TextView chapter_name;
        
        @BindView(R.id.free)
        TextView free;
        
        public ComicAddDownloadVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    
    @Override
    public int getItemCount() {
        // Returns zero until setChapters runs, so no cell is bound before selection exists.
        return chapters != null ? chapters.size() : 0;
    }
    
    private boolean isLocked(int position) {
        return chapters.get(position).getStatus() != 0;
    }
    
    public void toggleSelectAll() {
        // Any selection at all, even one cell, makes the toggle clear everything. For example,
        // with 3 of 10 selected, the toggle deselects all.
        if (selectedCount <= 0) { // 全选
            selectAll();
        } else { // 全不选
            deselectAll();
        }
    }
    
    private void selectAll() {
        // Both counters are reset before the loop so that chapters already selected are not
        // counted twice.
        selectedCount = 0;
        selectedSize = 0;
        for (int i = 0; i < selection.length; i++) {
            // Locked entries keep their current flag and are not counted.
            if (!isLocked(i)) {
                selection[i] = true;
                selectedCount++;
                selectedSize += Integer.parseInt(chapters.get(i).getSize());
            }
        }
        // Every cell is redrawn because flags changed across the whole list, not only on visible
        // holders.
        notifyDataSetChanged();
        notifySelectionChanged();
    }
    
    private void deselectAll() {
        selectedCount = 0;
        selectedSize = 0;
        for (int i = 0; i < selection.length; i++) {
            selection[i] = false;
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }
    
    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(selectedCount, selectedSize);
        }
    }
    
    public interface ChapterSelectionListener {
        
        public void onSelectionChanged(int selectedCount, int selectedSize);
    }
}
