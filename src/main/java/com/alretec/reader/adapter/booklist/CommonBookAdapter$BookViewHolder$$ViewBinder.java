/*
 * Fills the nine view fields of a CommonBookAdapter BookViewHolder from a view tree and clears
 * them again. bind creates an unbinder whose constructor looks up each view by id, two as
 * Base2345ImageView and seven as TextView. The unbinder keeps the holder so that unbind can null
 * the same nine fields.
 */
package com.alretec.reader.adapter.booklist;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class CommonBookAdapter$BookViewHolder$$ViewBinder<T extends com.alretec.reader.adapter.booklist.CommonBookAdapter.BookViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new BookViewHolderUnbinder<>(target, finder, source);
  }

  protected static class BookViewHolderUnbinder<T extends com.alretec.reader.adapter.booklist.CommonBookAdapter.BookViewHolder> implements Unbinder {
    protected T target;

    protected BookViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so the inflated layout must contain every one of these ids with a
      // matching view type; the ids match the @BindView values on the holder's fields.
      target.icon = finder.findRequiredViewAsType(source, 2131624054, "field 'icon'", Base2345ImageView.class);
      target.title = finder.findRequiredViewAsType(source, 2131624055, "field 'title'", TextView.class);
      target.comment = finder.findRequiredViewAsType(source, 2131624540, "field 'comment'", TextView.class);
      target.author = finder.findRequiredViewAsType(source, 2131624541, "field 'author'", TextView.class);
      target.word = finder.findRequiredViewAsType(source, 2131624542, "field 'word'", TextView.class);
      target.tag_one = finder.findRequiredViewAsType(source, 2131624543, "field 'tag_one'", TextView.class);
      target.tag_two = finder.findRequiredViewAsType(source, 2131624544, "field 'tag_two'", TextView.class);
      target.status = finder.findRequiredViewAsType(source, 2131624545, "field 'status'", Base2345ImageView.class);
      target.rank = finder.findRequiredViewAsType(source, 2131624539, "field 'rank'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Clearing twice throws, since target is nulled at the end of the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.icon = null;
      target.title = null;
      target.comment = null;
      target.author = null;
      target.word = null;
      target.tag_one = null;
      target.tag_two = null;
      target.status = null;
      target.rank = null;

      this.target = null;
    }
  }
}
