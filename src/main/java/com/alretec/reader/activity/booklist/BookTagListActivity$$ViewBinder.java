/*
 * Binds the six hot and new views of the tag-list screen into the activity's three two-element
 * arrays, and clears them on unbind. bind creates a BindingUnbinder whose constructor does the
 * lookups at once, so the arrays are filled before bind returns. unbind may be called only once.
 */
package com.alretec.reader.activity.booklist;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class BookTagListActivity$$ViewBinder<T extends BookTagListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new BindingUnbinder<T>(target, finder, source);
  }

  protected static class BindingUnbinder<T extends BookTagListActivity> implements Unbinder {
    protected T target;

    protected BindingUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Index 0 of each array is the hot view and index 1 the new view. BookTagListActivity pairs
      // the three arrays by index, so the two ids must keep this order in all of them.
      target.mTitleLayout = Utils.arrayOf(
              (LinearLayout) finder.findRequiredView(source, R.id.layout_selection_tag_hot, "field 'mTitleLayout'"),
              (LinearLayout) finder.findRequiredView(source, R.id.layout_selection_tag_new, "field 'mTitleLayout'"));
      target.mTitle = Utils.arrayOf(
              (TextView) finder.findRequiredView(source, R.id.tv_selection_tag_hot, "field 'mTitle'"),
              (TextView) finder.findRequiredView(source, R.id.tv_selection_tag_new, "field 'mTitle'"));
      target.mList = Utils.arrayOf(
              (RecyclerView) finder.findRequiredView(source, R.id.recycler_view_tag_hot, "field 'mList'"),
              (RecyclerView) finder.findRequiredView(source, R.id.recycler_view_tag_new, "field 'mList'"));
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTitleLayout = null;
      target.mTitle = null;
      target.mList = null;

      this.target = null;
    }
  }
}
