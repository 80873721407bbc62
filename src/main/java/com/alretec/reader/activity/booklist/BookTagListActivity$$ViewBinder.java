package com.alretec.reader.activity.booklist;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

public class BookTagListActivity$$ViewBinder<T extends BookTagListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new BindingUnbinder<T>(target, finder, source);
  }

  protected static class BindingUnbinder<T extends BookTagListActivity> implements Unbinder {
    protected T target;

    protected BindingUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mTitleLayout = Utils.arrayOf(new LinearLayout[]{});
      target.mTitle = Utils.arrayOf(new TextView[]{});
      target.mList = Utils.arrayOf(new RecyclerView[]{});
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTitleLayout = null;
      target.mTitle = null;
      target.mList = null;

      this.target = null;
    }
  }
}
