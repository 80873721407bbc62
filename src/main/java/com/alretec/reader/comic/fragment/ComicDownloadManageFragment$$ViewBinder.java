/*
 * Binds the fragment's annotated view fields to the views of its inflated layout and wires three
 * clickable views to its delete, select-all and start/pause methods. bind creates a
 * FragmentUnbinder whose constructor does every lookup and listener setup at once, and the
 * returned Unbinder later undoes them. The unbinder keeps the target and the three clicked views
 * between construction and unbind, so unbind can run only once per binding.
 */
package com.alretec.reader.comic.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class ComicDownloadManageFragment$$ViewBinder<T extends ComicDownloadManageFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Each call builds a new unbinder, so every bind keeps its own set of listener references
        // to release.
        return new FragmentUnbinder<>(target, finder, source);
    }

    /**
     * Owns one binding: it keeps the target plus each view that got a click listener, so unbind
     * can detach exactly those listeners.
     */
    protected static class FragmentUnbinder<T extends ComicDownloadManageFragment> implements Unbinder {
        protected T target;

        private View deleteButtonView;
        private View cancelButtonView;
        private View allControlView;

        /**
         * Each findRequired call fails when the id is missing from source, and its description
         * string names the field or method so the error says what the layout lacks.
         */
        protected FragmentUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mHasDataLayout = finder.findRequiredViewAsType(source, R.id.ll_comic_download_mangager_has_data, "field 'mHasDataLayout'", LinearLayout.class);
            target.mEmptyDataLayout = finder.findRequiredViewAsType(source, R.id.ll_comic_download_mangager_empty_data, "field 'mEmptyDataLayout'", LinearLayout.class);
            target.mDeleteLayout = finder.findRequiredViewAsType(source, R.id.ll_comic_download_delete_layout, "field 'mDeleteLayout'", LinearLayout.class);
            target.mDownloadInfo = finder.findRequiredViewAsType(source, R.id.tv_comic_downloading_file_info, "field 'mDownloadInfo'", TextView.class);
            target.mGridView = finder.findRequiredViewAsType(source, R.id.grid_view_comic_downloading_manager, "field 'mGridView'", RecyclerView.class);
            View mDeleteBtnView = finder.findRequiredView(source, R.id.btn_comic_download_delete_layout, "field 'mDeleteBtn' and method 'delete'");
            target.mDeleteBtn = (Button) finder.findRequiredView(mDeleteBtnView, R.id.btn_comic_download_delete_layout, "field 'mDeleteBtn'");
            deleteButtonView = mDeleteBtnView;
            // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double
            // tap calls target.delete() once; the other two listeners behave the same way.
            mDeleteBtnView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.delete();
                }
            });
            View mCancelBtnView = finder.findRequiredView(source, R.id.btn_comic_download_all_selected, "field 'mCancelBtn' and method 'selectOrCancel'");
            target.mCancelBtn = (Button) finder.findRequiredView(mCancelBtnView, R.id.btn_comic_download_all_selected, "field 'mCancelBtn'");
            cancelButtonView = mCancelBtnView;
            mCancelBtnView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.selectOrCancel();
                }
            });
            target.mAllControlLayout = finder.findRequiredViewAsType(source, R.id.ll_comic_download_all_control_layout, "field 'mAllControlLayout'", LinearLayout.class);
            View mAllControlTextViewView = finder.findRequiredView(source, R.id.tv_comic_download_all_control, "field 'mAllControlTextView' and method 'allStartOrPause'");
            target.mAllControlTextView = (TextView) finder.findRequiredView(mAllControlTextViewView, R.id.tv_comic_download_all_control, "field 'mAllControlTextView'");
            allControlView = mAllControlTextViewView;
            mAllControlTextViewView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.allStartOrPause();
                }
            });
        }

        @Override
        public void unbind() {
            // Copies the field to a local and throws on null, so a second unbind fails loudly
            // instead of clearing an already released target.
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mHasDataLayout = null;
            target.mEmptyDataLayout = null;
            target.mDeleteLayout = null;
            target.mDownloadInfo = null;
            target.mGridView = null;
            target.mDeleteBtn = null;
            target.mCancelBtn = null;
            target.mAllControlLayout = null;
            target.mAllControlTextView = null;

            // Listeners are removed before the view references are dropped, because each anonymous
            // listener holds the target and would keep the fragment reachable from its view.
            deleteButtonView.setOnClickListener(null);
            deleteButtonView = null;
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
            allControlView.setOnClickListener(null);
            allControlView = null;

            // Clearing target last marks this binding as released for the null check at the top.
            this.target = null;
        }
    }
}
