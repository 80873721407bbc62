/*
 * Shows a book's chapter list, with a title, a label marking free chapters, and an index view for
 * each row. Each row is colored by three things: whether it is the chapter being read, whether its
 * text file exists in the app directory, and a theme number. bindChapter stores the cached state
 * in the shared cachedFlag field and then either highlights the current row or calls applyTheme,
 * which reads that field. The flag is therefore only meaningful right after bindChapter sets it.
 * Chapters arrive later through setChapters, while the current position and the theme are fixed at
 * construction.
 */
package com.alretec.reader.adapter.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.util.FileUtils;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {

    private Context context;
    private List<ChapterInfo> chapters;
    /**
     * Theme numbers 0 to 4 each pick a palette in applyTheme. The default of -1, like any other
     * number, matches no case, so a non-current row keeps the colors it already had.
     */
    private int themeIndex = -1;
    private int currentIndex = 0;
    /** 0 为未缓存；1为缓存**/
    private int cachedFlag = 0;
    /**
     * Used as the folder name in the cached-chapter file path that bindChapter checks.
     */
    private int bookId;

    /**
     * chapterPos is a list position, compared with the position passed to getView, not with a
     * chapter id.
     */
    public ChapterAdapter(Context context, int bookId, int chapterPos, int themeIndex) {
        this.context = context;
        this.currentIndex = chapterPos;
        this.themeIndex = themeIndex;
        this.bookId = bookId;
    }

    @Override
    public int getCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chapters != null ? chapters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setChapters(List<ChapterInfo> chapters) {
        this.chapters = chapters;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_read_chapter_item, null);
            holder = new ChapterViewHolder();
            holder.vipLabel = (TextView)convertView.findViewById(R.id.book_read_chapter_vip_label);
            holder.titleLabel = (TextView)convertView.findViewById(R.id.book_read_chapter_title_label);
            holder.indexLabel = (TextView)convertView.findViewById(R.id.book_read_chapter_index);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder)convertView.getTag();
        }
        // Reads the list without a null check. This relies on getCount returning 0 until
        // setChapters has supplied a list.
        bindChapter(holder, chapters.get(position), position);
        return convertView;
    }

    class ChapterViewHolder {
        TextView vipLabel;
        TextView titleLabel;
        TextView indexLabel;
    }

    private void bindChapter(ChapterViewHolder holder, ChapterInfo chapter, int position) {
        holder.titleLabel.setText(chapter.getTitle());
        // An is_vip of 0 gets the free label and 1 clears the label. Any other value leaves
        // whatever text the recycled row last had.
        if (chapter.getIs_vip() == 0) {
            holder.vipLabel.setText("免费");
        } else if (chapter.getIs_vip() == 1) {
            holder.vipLabel.setText("");
        }

        // The cache path is bookId/chapterId.txt; for example, book 12 and chapter 345 check
        // 12/345.txt. This file check runs on every bind.
        if (FileUtils.existsInAppDir(bookId + "/" + chapter.getId() + ".txt")) {
            cachedFlag = 1;
        } else {
            cachedFlag = 0;
        }
        // The current row gets the same highlight color on all three views, whatever the theme or
        // cached state.
        if (currentIndex == position) {
            //高亮当前阅读章节
            holder.titleLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
            holder.vipLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
            holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
        } else {
            //以下逻辑为当前章节没有被阅读
            applyTheme(holder, themeIndex);
        }

    }

    /**
     * 设置主题
     */
    private void applyTheme(ChapterViewHolder holder, int themeIndex) {
        // The index color is the same in every case; only the title and label colors depend on the
        // theme and on cachedFlag. For example, theme 2 uses grey_cached for a cached chapter and
        // font_grey for an uncached one.
        switch (themeIndex) {
            case 0:
                //白天模式_已缓存
                if (cachedFlag == 1) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.text_color_night));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.text_color_night));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));

                } else if (cachedFlag == 0) {  //未缓存
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.text_color));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.text_color));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
                }
                break;
            case 1:
                //羊皮纸模式
                if (cachedFlag == 1) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.dark_yellow_cached));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.dark_yellow_cached));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));

                } else if (cachedFlag == 0) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.dark_yellow));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.dark_yellow));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
                }
                break;
            case 2:
                //清新模式
                if (cachedFlag == 1) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.grey_cached));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.grey_cached));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));

                } else if (cachedFlag == 0) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.font_grey));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.font_grey));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
                }
                break;
            case 3:
                //夜间模式
                if (cachedFlag == 1) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.day_mode_text_color));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.day_mode_text_color));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));

                } else if (cachedFlag == 0) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.night_mode_bg_color));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.night_mode_bg_color));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
                }
                break;
            case 4:
                //浅黄模式
                if (cachedFlag == 1) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.deep_yellow));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.deep_yellow));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));

                } else if (cachedFlag == 0) {
                    //设置字体颜色
                    holder.titleLabel.setTextColor(context.getResources().getColor(R.color.font_color_yellow));
                    holder.vipLabel.setTextColor(context.getResources().getColor(R.color.font_color_yellow));
                    holder.indexLabel.setTextColor(context.getResources().getColor(R.color.sky_blue));
                }
                break;
        }
    }
}
