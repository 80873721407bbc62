/*
 * Connects a VerticalViewHolder to its row in the same way as the horizontal binder, but with five
 * item layouts plus the title, more and foot views. bind creates an unbinder whose constructor
 * looks up each required view and writes it into the holder. For the five items and more, it also
 * keeps the view in a field and attaches a debouncing listener that forwards to onClickItem or
 * onClickMore. unbind reverses this once: it nulls the holder fields, detaches and drops the six
 * listened views, and clears the target so a repeat call throws.
 */
package com.alretec.reader.comic.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

/**
 * bind holds no state of its own; each call returns a fresh unbinder tied to one holder.
 */
public class ComicChannelAdapter$VerticalViewHolder$$ViewBinder<T extends ComicChannelAdapter.VerticalViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new VerticalViewHolderUnbinder<>(target, finder, source);
    }

    protected static class VerticalViewHolderUnbinder<T extends ComicChannelAdapter.VerticalViewHolder> implements Unbinder {
        protected T target;

        /**
         * There is one field per clickable view. The constructor fills them in lookup order, and
         * unbind removes the listener from each one.
         */
        private View view2131624687;

        private View view2131624688;

        private View view2131624689;

        private View view2131624690;

        private View view2131624691;

        private View view2131624681;

        /**
         * Lookups run in declaration order. The first missing id stops construction with an error
         * naming the field, and the holder fields assigned before it stay set.
         */
        protected VerticalViewHolderUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            target.title = finder.findRequiredViewAsType(
                source, R.id.title, "field 'title'", TextView.class);
            // item1Rl through item5Rl all go to the single onClickItem, which reads the tag on the
            // clicked view, so the listener itself carries no index.
            view = finder.findRequiredView(source, R.id.item1_rl, "field 'item1Rl' and method 'onClickItem'");
            target.item1Rl = finder.castView(view, R.id.item1_rl, "field 'item1Rl'");
            view2131624687 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item2_rl, "field 'item2Rl' and method 'onClickItem'");
            target.item2Rl = finder.castView(view, R.id.item2_rl, "field 'item2Rl'");
            view2131624688 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item3_rl, "field 'item3Rl' and method 'onClickItem'");
            target.item3Rl = finder.castView(view, R.id.item3_rl, "field 'item3Rl'");
            view2131624689 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item4_rl, "field 'item4Rl' and method 'onClickItem'");
            target.item4Rl = finder.castView(view, R.id.item4_rl, "field 'item4Rl'");
            view2131624690 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            view = finder.findRequiredView(source, R.id.item5_rl, "field 'item5Rl' and method 'onClickItem'");
            target.item5Rl = finder.castView(view, R.id.item5_rl, "field 'item5Rl'");
            view2131624691 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickItem(v);
                }
            });
            // more is looked up last among the clickable views and follows the same
            // field-and-listener pattern, with onClickMore as its handler.
            view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onClickMore'");
            target.more = finder.castView(view, R.id.more, "field 'more'");
            view2131624681 = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClickMore(v);
                }
            });
            // footView needs only a type-checked lookup, since it has no click handler and so no
            // field of its own here.
            target.footView = finder.findRequiredViewAsType(
                source, R.id.foot_view, "field 'footView'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // This guard stops a double unbind; without it, the later setOnClickListener calls
            // would run on null fields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.title = null;
            target.item1Rl = null;
            target.item2Rl = null;
            target.item3Rl = null;
            target.item4Rl = null;
            target.item5Rl = null;
            target.more = null;
            target.footView = null;

            // Removing each listener releases the anonymous class that captured the holder, and
            // then the field is nulled.
            view2131624687.setOnClickListener(null);
            view2131624687 = null;
            view2131624688.setOnClickListener(null);
            view2131624688 = null;
            view2131624689.setOnClickListener(null);
            view2131624689 = null;
            view2131624690.setOnClickListener(null);
            view2131624690 = null;
            view2131624691.setOnClickListener(null);
            view2131624691 = null;
            view2131624681.setOnClickListener(null);
            view2131624681 = null;

            this.target = null;
        }
    }
}
