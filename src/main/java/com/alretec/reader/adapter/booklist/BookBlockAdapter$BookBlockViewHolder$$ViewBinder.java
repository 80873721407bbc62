/*
 * Fills the three view fields of a BookBlockViewHolder (icon, title, list) from a view tree and
 * clears them again. bind hands the work to an unbinder, which looks each view up by id as soon as
 * it is constructed and keeps the holder so that unbind can null the same three fields.
 */
package com.alretec.reader.adapter.booklist;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class BookBlockAdapter$BookBlockViewHolder$$ViewBinder<T extends com.alretec.reader.adapter.booklist.BookBlockAdapter.BookBlockViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new BookBlockViewHolderUnbinder<>(target, finder, source);
  }

  protected static class BookBlockViewHolderUnbinder<T extends com.alretec.reader.adapter.booklist.BookBlockAdapter.BookBlockViewHolder> implements Unbinder {
    protected T target;

    protected BookBlockViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.icon = finder.findRequiredViewAsType(source, 2131624054, "field 'icon'", ImageView.class);
      target.title = finder.findRequiredViewAsType(source, 2131624055, "field 'title'", TextView.class);
      target.list = finder.findRequiredViewAsType(source, 2131624135, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so each unbinder can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.icon = null;
      target.title = null;
      target.list = null;

      this.target = null;
    }
  }
}
