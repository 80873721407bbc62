/*
 * Binds the download activity's view fields and the three popup click handlers, and later releases
 * them. bind() creates an unbinder whose constructor looks up every view by id in the source and
 * assigns it to the activity. It also wires the fill area, cancel button and submit button to the
 * activity's dismiss, cancel and deleteSelect methods. unbind() clears those fields and detaches
 * the listeners, and works only once per bind.
 */
package com.alretec.reader.comic.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.comic.view.ComicPagerSlidingTabStrip;
import com.alretec.reader.views.CustomViewPager;

public class ComicDownloadActivity$$ViewBinder<T extends com.alretec.reader.comic.activity.ComicDownloadActivity>
        implements ViewBinder<T> {
    /**
     * All lookups and listener wiring happen inside the unbinder's constructor, so the views are
     * bound as soon as this returns; the caller keeps the returned Unbinder to release them later.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        return new ComicDownloadUnbinder<T>(target, finder, source);
    }

    protected static class ComicDownloadUnbinder<T extends com.alretec.reader.comic.activity.ComicDownloadActivity>
            implements Unbinder {
        protected T target;

        /**
         * Each findRequired call resolves an id within source; the quoted text only names the
         * field or method for the Finder's failure message when the view is absent or of another
         * type.
         */
        protected ComicDownloadUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mTabs = finder.findRequiredViewAsType(source, R.id.comic_downloadactivity_tabstrip,
                    "field 'mTabs'", ComicPagerSlidingTabStrip.class);
            target.mViewPager = finder.findRequiredViewAsType(source, R.id.comic_downloadactivity_viewpager,
                    "field 'mViewPager'", CustomViewPager.class);
            target.mDeletePULayout = finder.findRequiredViewAsType(source, R.id.activity_comic_download_delete_popup_layout,
                    "field 'mDeletePULayout'", RelativeLayout.class);
            target.mDeletePUContentLayout = finder.findRequiredViewAsType(source,
                    R.id.activity_comic_download_delete_popup_content_layout, "field 'mDeletePUContentLayout'",
                    LinearLayout.class);
            // The three clickable views are fetched as plain View, cast for the activity field,
            // and also kept in this unbinder so unbind can remove their listeners.
            View view;
            view = finder.findRequiredView(source, R.id.activity_comic_download_delete_popup_layout_fill_tv,
                    "field 'mDeletePUFillTv' and method 'dismiss'"
            );
            target.mDeletePUFillTv = (TextView) finder.castView(view, R.id.activity_comic_download_delete_popup_layout_fill_tv,
                    "field 'mDeletePUFillTv'");
            this.fillTvView = view;
            // The debouncing listener drops a click that arrives while an earlier one is still
            // pending, so a quick double tap calls dismiss once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View v) {
                    target.dismiss();
                }
            });
            view = finder.findRequiredView(source, R.id.activity_comic_download_delete_popup_cancel_btn,
                    "field 'mDeletePUCancelBtn' and method 'cancel'"
            );
            target.mDeletePUCancelBtn = (Button) finder.castView(view, R.id.activity_comic_download_delete_popup_cancel_btn,
                    "field 'mDeletePUCancelBtn'");
            this.cancelBtnView = view;
            // Same pattern as the fill area: a tap on the cancel button calls the activity's
            // cancel.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View v) {
                    target.cancel();
                }
            });
            view = finder.findRequiredView(source, R.id.activity_comic_download_delete_popup_submit_btn,
                    "field 'mDeletePUSubmitBtn' and method 'deleteSelect'"
            );
            target.mDeletePUSubmitBtn = (Button) finder.castView(view, R.id.activity_comic_download_delete_popup_submit_btn,
                    "field 'mDeletePUSubmitBtn'");
            this.submitBtnView = view;
            // A tap on the submit button calls deleteSelect, which confirms the deletion.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View v) {
                    target.deleteSelect();
                }
            });
        }

        /**
         * The target is nulled as the last step, so a second call hits the check below and throws
         * instead of clearing twice.
         */
        @Override public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mTabs = null;
            target.mViewPager = null;
            target.mDeletePULayout = null;
            target.mDeletePUContentLayout = null;
            target.mDeletePUFillTv = null;
            target.mDeletePUCancelBtn = null;
            target.mDeletePUSubmitBtn = null;

            // The anonymous listeners capture target, so they are detached to stop the views from
            // holding the activity after unbinding.
            this.fillTvView.setOnClickListener(null);
            this.fillTvView = null;
            this.cancelBtnView.setOnClickListener(null);
            this.cancelBtnView = null;
            this.submitBtnView.setOnClickListener(null);
            this.submitBtnView = null;

            this.target = null;
        }

        /**
         * These references exist only so unbind can reach the clickable views again.
         */
        private View fillTvView;
        private View cancelBtnView;
        private View submitBtnView;
    }
}
