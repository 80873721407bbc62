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
            target.mTVTitle = finder.findRequiredViewAsType(source, R.id.item_today_free_tv_title, "field 'mTVTitle'", TextView.class);
            target.mTVMore = finder.findRequiredViewAsType(source, R.id.item_today_free_tv_more, "field 'mTVMore'", TextView.class);
            target.linearLayouts = Utils.arrayOf(new LinearLayout[0]);
            target.imageViews = Utils.arrayOf(new Base2345ImageView[0]);
            target.mTVReadingBookNum = Utils.arrayOf(new TextView[0]);
            target.mTVBookName = Utils.arrayOf(new TextView[0]);
            target.mTVBookTag = Utils.arrayOf(new TextView[0]);
        }

        @Override
        public void unbind() {
            T target = this.target;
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
        return new VHTodayFreeBookBindings<>(target, finder, source);
    }
}
