/*
 * Finds the cover-list row's title, description and see-more views plus four cover images in
 * source and assigns them to the holder. It returns an Unbinder that nulls those fields again, and
 * a second unbind throws.
 */
package com.alretec.reader.adapter.user;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

import com.alretec.reader.views.Base2345ImageView;

public class RecommendAdapter$VHMultiBook$$ViewBinder<T extends RecommendAdapter.VHMultiBook> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new VHMultiBookBindings<>(target, finder, source);
    }

    protected static class VHMultiBookBindings<T extends RecommendAdapter.VHMultiBook> implements Unbinder {
        protected T target;

        protected VHMultiBookBindings(T target, Finder finder, Object source) {
            this.target = target;
            // Each required lookup fails if the id is absent from source, and the error names the
            // field.
            target.title = finder.findRequiredViewAsType(source, 2131624055, "field \'title\'", TextView.class);
            target.desc = finder.findRequiredViewAsType(source, 2131625304, "field \'desc\'", TextView.class);
            target.more = finder.findRequiredViewAsType(source, 2131624681, "field \'more\'", TextView.class);
            // The covers are gathered in the order cover0, cover2, cover4, cover6, so image[0] to
            // image[3] follow that order; bindMultiBook relies on there being exactly four
            // entries.
            target.image = Utils.arrayOf(
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_book_more_cover0, "field 'image'"),
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_book_more_cover2, "field 'image'"),
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_book_more_cover4, "field 'image'"),
                    (Base2345ImageView) finder.findRequiredView(source, R.id.item_book_more_cover6, "field 'image'"));
        }

        @Override
        public void unbind() {
            T target = this.target;
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.title = null;
                target.desc = null;
                target.more = null;
                // The whole image array is dropped at once rather than its entries one by one.
                target.image = null;
                this.target = null;
            }
        }
    }
}
