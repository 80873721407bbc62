/*
 * Connects a HorizontalViewHolder to its inflated row through ButterKnife. bind passes the finder,
 * holder and source to an unbinder. The unbinder's constructor looks up the title, more, three
 * item layouts and foot view, stores each in the holder's fields, and attaches click listeners
 * that call the holder's onClickMore or onClickItem. The unbinder keeps the four clickable views
 * in its own fields so that unbind can detach their listeners later. unbind runs once per bind: it
 * clears the holder's fields, removes the listeners and forgets the target.
 */
package com.alretec.reader.comic.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

/**
 * The type bound lets the unbinder assign the holder's package-visible fields and call its click
 * handlers directly.
 */
public class ComicChannelAdapter$HorizontalViewHolder$$ViewBinder<T extends ComicChannelAdapter.HorizontalViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new HorizontalViewHolderUnbinder<>(target, finder, source);
    }

    protected static class HorizontalViewHolderUnbinder<T extends ComicChannelAdapter.HorizontalViewHolder> implements Unbinder {
        protected T target;

        private View view2131624681;

        private View view2131624682;

        private View view2131624683;

        private View view2131624684;

        /**
         * Each required lookup fails with the quoted field and method text if the row layout lacks
         * that id, so the holder's layout and these ids must stay in step.
         */
        protected HorizontalViewHolderUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            target.title = finder.findRequiredViewAsType(
                source, R.id.title, "field 'title'", TextView.class);
            // more, item1Ly, item2Ly and item3Ly reuse one local. Each is found, cast into its
            // holder field, saved in its own view field and given a debouncing listener. The three
            // item layouts all go to the same onClickItem, which tells them apart by the tag on
            // the view it is passed.
            view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onClickMore'");
            target.more = finder.castView(view, R.id.more, "field 'more'");
            view2131624681 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickMore(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item1_ly, "field 'item1Ly' and method 'onClickItem'");
            target.item1Ly = finder.castView(view, R.id.item1_ly, "field 'item1Ly'");
            view2131624682 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item2_ly, "field 'item2Ly' and method 'onClickItem'");
            target.item2Ly = finder.castView(view, R.id.item2_ly, "field 'item2Ly'");
            view2131624683 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item3_ly, "field 'item3Ly' and method 'onClickItem'");
            target.item3Ly = finder.castView(view, R.id.item3_ly, "field 'item3Ly'");
            view2131624684 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            target.footView = finder.findRequiredViewAsType(
                source, R.id.foot_view, "field 'footView'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind, or one after the target was cleared, throws here instead of
            // touching view fields that are already null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.title = null;
            target.more = null;
            target.item1Ly = null;
            target.item2Ly = null;
            target.item3Ly = null;
            target.footView = null;

            // Each listener is detached before its reference is dropped, so the anonymous classes
            // that captured the target let go of it even if the views outlive this binding.
            view2131624681.setOnClickListener(null);
            view2131624681 = null;
            view2131624682.setOnClickListener(null);
            view2131624682 = null;
            view2131624683.setOnClickListener(null);
            view2131624683 = null;
            view2131624684.setOnClickListener(null);
            view2131624684 = null;

            this.target = null;
        }
    }
}
