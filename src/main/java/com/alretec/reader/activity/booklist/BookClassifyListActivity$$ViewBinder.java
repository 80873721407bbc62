/*
 * Wires the filter header of BookClassifyListActivity. It fills the activity's layout,
 * expand-button and option-row fields, and routes clicks on the expand button and on each of the
 * nine option views to the activity's handlers. The constructor does every lookup at once and
 * keeps each clicked view in its own field. unbind later clears the activity's fields and detaches
 * each listener it set. Every lookup is required, so a layout lacking any of these ids fails at
 * bind time rather than later.
 */
package com.alretec.reader.activity.booklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

public class BookClassifyListActivity$$ViewBinder<T extends BookClassifyListActivity> implements ViewBinder<T> {

    protected static class BookClassifyListBindingHolder<T extends BookClassifyListActivity> implements Unbinder {
        /**
         * Views that received click listeners, kept so unbind can remove those listeners. Each is
         * the same view that also ends up in mExpandBtn or in one of the activity's arrays.
         */
        private View expandView;
        /**
         * Becomes null after unbind, which is how a repeated unbind is detected.
         */
        protected T activity;
        private View classicBestSellerView;
        private View classicHotView;
        private View classicUpdateView;
        private View sellAllView;
        private View sellFreeView;
        private View sellPaidView;
        private View statusAllView;
        private View statusEndView;
        private View statusSerialView;

        protected BookClassifyListBindingHolder(final T target, final Finder finder, Object source) {
            this.activity = target;
            target.mHeadLayout = finder.findRequiredViewAsType(source, 2131624137, "field 'mHeadLayout'", LinearLayout.class);
            // The expand button is looked up once and serves as both the mExpandBtn field and the
            // click source, so the field and the listener refer to the same view.
            View view = finder.findRequiredView(source, 2131624141, "field 'mExpandBtn' and method 'expandOrNot'");
            target.mExpandBtn = (LinearLayout) finder.castView(view, 2131624141, "field 'mExpandBtn'");
            this.expandView = view;
            // Each listener captures target, so the activity stays reachable from the view until
            // unbind removes the listener.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.expandOrNot();
                }
            });
            target.mExpandWord = finder.findRequiredViewAsType(source, 2131624142, "field 'mExpandWord'", TextView.class);
            target.mExpandIcon = finder.findRequiredViewAsType(source, 2131624143, "field 'mExpandIcon'", ImageView.class);
            target.mExpandLayout = finder.findRequiredViewAsType(source, 2131624144, "field 'mExpandLayout'", LinearLayout.class);
            // The three views of the first option row share onLineOneClick. The handler tells them
            // apart by the clicked view's id.
            view = finder.findRequiredView(source, 2131624138, "method 'onLineOneClick'");
            this.classicHotView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // castParam casts the clicked view to TextView for the handler's parameter,
                    // and fails with an error naming onLineOneClick if it is not one.
                    target.onLineOneClick((TextView) finder.castParam(v, "doClick", 0, "onLineOneClick", 0));
                }
            });
            view = finder.findRequiredView(source, 2131624139, "method 'onLineOneClick'");
            this.classicBestSellerView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineOneClick((TextView) finder.castParam(v, "doClick", 0, "onLineOneClick", 0));
                }
            });
            view = finder.findRequiredView(source, 2131624140, "method 'onLineOneClick'");
            this.classicUpdateView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineOneClick((TextView) finder.castParam(v, "doClick", 0, "onLineOneClick", 0));
                }
            });
            // Second row: the same pattern, routed to onLineTwoClick.
            view = finder.findRequiredView(source, 2131624145, "method 'onLineTwoClick'");
            this.sellAllView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineTwoClick((TextView) finder.castParam(v, "doClick", 0, "onLineTwoClick", 0));
                }
            });
            view = finder.findRequiredView(source, 2131624146, "method 'onLineTwoClick'");
            this.sellFreeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineTwoClick((TextView) finder.castParam(v, "doClick", 0, "onLineTwoClick", 0));
                }
            });
            view = finder.findRequiredView(source, 2131624147, "method 'onLineTwoClick'");
            this.sellPaidView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineTwoClick((TextView) finder.castParam(v, "doClick", 0, "onLineTwoClick", 0));
                }
            });
            // Third row: the same pattern, routed to onLineThreeClick.
            view = finder.findRequiredView(source, 2131624148, "method 'onLineThreeClick'");
            this.statusAllView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineThreeClick((TextView) finder.castParam(v, "doClick", 0, "onLineThreeClick", 0));
                }
            });
            view = finder.findRequiredView(source, 2131624149, "method 'onLineThreeClick'");
            this.statusEndView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineThreeClick((TextView) finder.castParam(v, "doClick", 0, "onLineThreeClick", 0));
                }
            });
            view = finder.findRequiredView(source, 2131624150, "method 'onLineThreeClick'");
            this.statusSerialView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLineThreeClick((TextView) finder.castParam(v, "doClick", 0, "onLineThreeClick", 0));
                }
            });
            // The arrays are built from the same ids as the click sources, in a fixed order. The
            // index of each view here is the option index that the activity's handlers store in
            // filterSelections and compare against, so this order must match theirs.
            target.mByClassic = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, 2131624138, "field 'mByClassic'"),
                    (TextView) finder.findRequiredView(source, 2131624139, "field 'mByClassic'"),
                    (TextView) finder.findRequiredView(source, 2131624140, "field 'mByClassic'"));
            target.mBySell = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, 2131624145, "field 'mBySell'"),
                    (TextView) finder.findRequiredView(source, 2131624146, "field 'mBySell'"),
                    (TextView) finder.findRequiredView(source, 2131624147, "field 'mBySell'"));
            target.mByStatus = Utils.arrayOf(
                    (TextView) finder.findRequiredView(source, 2131624148, "field 'mByStatus'"),
                    (TextView) finder.findRequiredView(source, 2131624149, "field 'mByStatus'"),
                    (TextView) finder.findRequiredView(source, 2131624150, "field 'mByStatus'"));
        }

        @Override
        public void unbind() {
            // Clears the activity's view fields and arrays, then detaches the listener from each
            // stored view before dropping it. A second call throws because activity is already
            // null.
            T target = this.activity;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mHeadLayout = null;
            target.mExpandBtn = null;
            target.mExpandWord = null;
            target.mExpandIcon = null;
            target.mExpandLayout = null;
            target.mByClassic = null;
            target.mBySell = null;
            target.mByStatus = null;
            // Listeners are removed, not only the references dropped, since the views may outlive
            // this holder and each listener keeps the activity reachable.
            this.expandView.setOnClickListener(null);
            this.expandView = null;
            this.classicHotView.setOnClickListener(null);
            this.classicHotView = null;
            this.classicBestSellerView.setOnClickListener(null);
            this.classicBestSellerView = null;
            this.classicUpdateView.setOnClickListener(null);
            this.classicUpdateView = null;
            this.sellAllView.setOnClickListener(null);
            this.sellAllView = null;
            this.sellFreeView.setOnClickListener(null);
            this.sellFreeView = null;
            this.sellPaidView.setOnClickListener(null);
            this.sellPaidView = null;
            this.statusAllView.setOnClickListener(null);
            this.statusAllView = null;
            this.statusEndView.setOnClickListener(null);
            this.statusEndView = null;
            this.statusSerialView.setOnClickListener(null);
            this.statusSerialView = null;
            this.activity = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new BookClassifyListBindingHolder<>(target, finder, source);
    }
}
