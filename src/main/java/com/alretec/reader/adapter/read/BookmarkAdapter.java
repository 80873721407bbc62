/*
 * Lists reading bookmarks, showing each one's text, progress value and creation time. It also
 * colors the three text views to match the reader's current color profile. getView fills a new or
 * recycled row through bindBookmark and then calls applyColorTheme, which reads the profile name
 * again on every call, so a profile change shows on the next redraw. The list starts as null and
 * is set with setBookmarks; getBookmarks returns the same reference that was set.
 */
package com.alretec.reader.adapter.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alretec.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;

public class BookmarkAdapter extends BaseAdapter {

    private List<Bookmark> bookmarks = null;

    private Context context;

    public BookmarkAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return bookmarks != null ? bookmarks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        return (bookmarks != null && position >= 0 && position < bookmarks.size()) ? bookmarks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the bookmark when
        // setBookmarks reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_read_bookmark_item, null);

            holder = new BookmarkViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.book_read_bookmark_title);
            holder.progressView = (TextView)convertView.findViewById(R.id.book_read_bookmark_progress);
            holder.timeView = (TextView)convertView.findViewById(R.id.book_read_bookmark_time);

            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder)convertView.getTag();
        }
        // The theme is applied after binding on every call, recycled rows included, because a row
        // may have been colored under a different profile.
        bindBookmark(holder, position);
        applyColorTheme(holder);
        return convertView;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        this.notifyDataSetChanged();
    }

    public List<Bookmark> getBookmarks() {
        return this.bookmarks;
    }

    private void bindBookmark(BookmarkViewHolder holder, int position) {
        if (bookmarks != null && position >= 0 && position < bookmarks.size()) {
            String title = bookmarks.get(position).getText();
            // Progress is shown as the raw number turned into text by String.valueOf, with no unit
            // or rounding.
            String progress = String.valueOf(bookmarks.get(position).getProgress());
            Date modifiedTime =  bookmarks.get(position).getCreationDate();
            // A new formatter is made for each row. The pattern gives a 24-hour time with seconds,
            // using the default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = dateFormat.format(modifiedTime);

            // The text is computed before this check, so a null holder only skips the setText
            // calls.
            if (holder != null) {
                holder.titleView.setText(title);
                holder.progressView.setText(progress);
                holder.timeView.setText(time);
            }

        }
    }

    private void applyColorTheme(BookmarkViewHolder holder) {
        int titleId = 0;
        int progressId = 0;
        int timeId = 0;
        // A new ViewOptions is built on each call and its ColorProfileName is read. Five known
        // names map to title, progress and time colors, and any other name falls back to the same
        // colors as defaultLight.
        ViewOptions option = new ViewOptions();
        String colorProfile = option.ColorProfileName.getValue();
        if ("defaultLight".equals(colorProfile)) {
            titleId = R.color.text_color_night;
            progressId = R.color.text_color;
            timeId = R.color.text_color;
        } else if ("defaultDark".equals(colorProfile)) {
            titleId = R.color.day_mode_text_color;
            progressId = R.color.night_mode_bg_color;
            timeId = R.color.night_mode_bg_color;
        } else if ("defaultByFresh".equals(colorProfile)) {
            titleId = R.color.grey_cached;
            progressId = R.color.font_grey;
            timeId = R.color.font_grey;
        } else if ("defaultEye".equals(colorProfile)) {
            titleId = R.color.dark_yellow_cached;
            progressId = R.color.dark_yellow;
            timeId = R.color.dark_yellow;
        } else if ("defaultYellow".equals(colorProfile)) {
            titleId = R.color.deep_yellow;
            progressId = R.color.font_color_yellow;
            timeId = R.color.font_color_yellow;
        } else {
            titleId = R.color.text_color_night;
            progressId = R.color.text_color;
            timeId = R.color.text_color;
        }

        // Color ids are resolved to color values through the context's resources; progress and
        // time always share one color.
        holder.titleView.setTextColor(context.getResources().getColor(titleId));
        holder.progressView.setTextColor(context.getResources().getColor(progressId));
        holder.timeView.setTextColor(context.getResources().getColor(timeId));
    }

    static class BookmarkViewHolder {
        TextView titleView;
        TextView progressView;
        TextView timeView;
    }

}
