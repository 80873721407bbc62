/*
 * Connects the free-book row's title and see-more views, and its per-column groups of layouts,
 * covers, reading counts, names and tags, to the holder. It returns an Unbinder that nulls every
 * one of those fields. The bindings class comes before bind in this file, but bind is the entry
 * point: each call builds a new bindings object that holds target until unbind, and a second
 * unbind throws. The order inside each group fixes the array indices that bindTodayFreeBook uses.
 */
package com.alretec.reader.adapter.user;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.Base2345ImageView;

public class RecommendAdapter$VHTodayFreeBook$$ViewBinder<T extends RecommendAdapter.VHTodayFreeBook> implements ViewBinder<T> {
    protected static class VHTodayFreeBookBindings<T extends RecommendAdapter.VHTodayFreeBook> implements Unbinder {
        protected T target;

        protected VHTodayFreeBookBindings(T target, Finder finder, Object source) {
            this.target = target;
            // Both single views use required lookups, so binding fails at once if the layout lacks
            // either id.
            target.mTVTitle = finder.findRequiredViewAsType(source, R.id.item_today_free_tv_title, "field 'mTVTitle'", TextView.class);
            target.mTVMore = finder.findRequiredViewAsType(source, R.id.item_today_free_tv_more, "field 'mTVMore'", TextView.class);
            // Layouts, covers, reading counts and names are each gathered for columns one, two and
            // three, giving indices 0, 1 and 2, which the bind loop uses as i.
            target.linearLayouts = Utils.arrayOf(
                    (LinearLayout) finder.findRequiredView(source, R.id.linear_one, "field 'linearLayouts'"),
                    (LinearLayout) finder.findRequiredView(source, R.id.linear_two, "field 'linearLayouts'"),
                    (LinearLayout) finder.findRequiredView(source, R.id.linear_three, "field 'linearLayouts'"));
            target.imageViews = Utils.arrayOf(
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_today_free_image_one, "field 'imageViews'"),
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_today_free_image_two, "field 'imageViews'"),
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_today_free_image_three, "field 'imageViews'"));
            target.mTVReadingBookNum = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_reading_num_one, "field 'mTVReadingBookNum'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_reading_num_two, "field 'mTVReadingBookNum'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_reading_num_three, "field 'mTVReadingBookNum'"));
            target.mTVBookName = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_name_one, "field 'mTVBookName'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_name_two, "field 'mTVBookName'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_name_three, "field 'mTVBookName'"));
            // Tags are gathered left then right for each column in turn, six in all: column 0 owns
            // indices 0 and 1, column 1 owns 2 and 3, and column 2 owns 4 and 5, matching i+i and
            // i+i+1.
            target.mTVBookTag = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_tag_one_left, "field 'mTVBookTag'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_tag_one_right, "field 'mTVBookTag'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_tag_two_left, "field 'mTVBookTag'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_tag_two_right, "field 'mTVBookTag'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_tag_three_left, "field 'mTVBookTag'"),
                    (TextView) finder.findRequiredView(source, R.id.item_today_free_tv_book_tag_three_right, "field 'mTVBookTag'"));
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a repeat call throws instead of clearing
            // again.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mTVTitle = null;
            target.mTVMore = null;
            target.linearLayouts = null;
            target.imageViews = null;
            target.mTVReadingBookNum = null;
            target.mTVBookName = null;
            target.mTVBookTag = null;
            this.target = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // No lookup happens until this runs, and the returned object is the only way to clear the
        // fields again.
        return new VHTodayFreeBookBindings<>(target, finder, source);
    }
}
