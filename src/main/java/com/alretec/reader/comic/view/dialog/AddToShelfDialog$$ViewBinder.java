/*
 * Binds the dialog's views by id into its public fields and routes their touch and click events to
 * its handler methods. bind only creates an InnerUnbinder, and that constructor does every lookup.
 * findRequiredView and its typed variant put the quoted description into the error raised when a
 * view is missing or of the wrong type. Each view that gets a listener is also kept in a private
 * field so unbind can detach it. unbind clears every bound field and listener, then nulls target
 * so a second call throws.
 */
package com.alretec.reader.comic.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class AddToShelfDialog$$ViewBinder<T extends AddToShelfDialog> implements ViewBinder<T> {
    public AddToShelfDialog$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends AddToShelfDialog> implements Unbinder {
        protected T target;
        /**
         * foreach_context holds rl_layout, foreach_index holds bt_ok, close_dialog holds
         * bt_cancel, close_dialog_only holds tv_close and shade_view holds shade.
         */
        private View foreach_context;
        private View foreach_index;
        private View close_dialog;
        private View close_dialog_only;
        private View shade_view;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view = finder.findRequiredView(source, R.id.rl_layout, "field 'mRLLayout' and method 'onTouch'");
            target.mRLLayout = (RelativeLayout) finder.castView(view, R.id.rl_layout, "field 'mRLLayout'");
            this.foreach_context = view;
            // Touches on rl_layout go to the dialog's onTouch, whose return value decides whether
            // the touch is consumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTouch(v, event);
                }
            });

            view = finder.findRequiredView(source, R.id.shade, "field 'mViewShade' and method 'closeDialogOnly'");
            target.mViewShade = view;
            this.shade_view = view;
            // The shade and tv_close both call closeDialogOnly through ButterKnife's debouncing
            // listener, which ignores rapid repeat taps.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialogOnly();
                }
            });

            // mLLJoinLayout and mTVTitle get no listener, so they are not tracked for unbind.
            target.mLLJoinLayout = finder.findRequiredViewAsType(source, R.id.ll_join_layout, "field 'mLLJoinLayout'", LinearLayout.class);
            target.mTVTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_close, "field 'mTVClose' and method 'closeDialogOnly'");
            target.mTVClose = (ImageButton) finder.castView(view, R.id.tv_close, "field 'mTVClose'");
            this.close_dialog_only = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialogOnly();
                }
            });
            view = finder.findRequiredView(source, R.id.bt_ok, "field 'mBtOK' and method 'addToShelf'");
            target.mBtOK = (Button) finder.castView(view, R.id.bt_ok, "field 'mBtOK'");
            this.foreach_index = view;
            // bt_ok and bt_cancel pass the clicked view on to addToShelf and closeDialog.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.addToShelf(v);
                }
            });
            view = finder.findRequiredView(source, R.id.bt_cancel, "field 'mBtCancel' and method 'closeDialog'");
            target.mBtCancel = (Button) finder.castView(view, R.id.bt_cancel, "field 'mBtCancel'");
            this.close_dialog = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.closeDialog(v);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                // target is nulled at the end of the first unbind, so any later call fails here.
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mRLLayout = null;
                target.mViewShade = null;
                target.mLLJoinLayout = null;
                target.mTVTitle = null;
                target.mTVClose = null;
                target.mBtOK = null;
                target.mBtCancel = null;
                // Listeners are removed as well as fields cleared, so the views stop referencing
                // the dialog's handlers.
                this.foreach_context.setOnTouchListener(null);
                this.foreach_context = null;
                this.shade_view.setOnClickListener(null);
                this.shade_view = null;
                this.close_dialog_only.setOnClickListener(null);
                this.close_dialog_only = null;
                this.foreach_index.setOnClickListener(null);
                this.foreach_index = null;
                this.close_dialog.setOnClickListener(null);
                this.close_dialog = null;
                this.target = null;
            }
        }
    }
}
