/*
 * Fills the tag_name text view of a BookTagAdapter ViewHolder from a view tree and clears it
 * again. bind returns an unbinder that finds the view by id when constructed and keeps the holder
 * for unbind.
 */
package com.alretec.reader.adapter.booklist;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class BookTagAdapter$ViewHolder$$ViewBinder<T extends com.alretec.reader.adapter.booklist.BookTagAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new TagViewHolderUnbinder<>(target, finder, source);
  }

  protected static class TagViewHolderUnbinder<T extends com.alretec.reader.adapter.booklist.BookTagAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected TagViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tag_name = finder.findRequiredViewAsType(source, 2131625432, "field 'tag_name'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Once target is cleared, a second unbind throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tag_name = null;

      this.target = null;
    }
  }
}
