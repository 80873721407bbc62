/*
 * Binds and releases the three views of a CommentViewHolder for ButterKnife. bind returns an
 * unbinder whose constructor looks up the cover, name and author views by id in the source and
 * assigns them to the holder. unbind later clears those fields and the unbinder's own reference.
 */
package com.alretec.reader.search;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class BookCommentSearchAdapter$CommentViewHolder$$ViewBinder<T extends BookCommentSearchAdapter.CommentViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new CommentViewHolderUnbinder<>(target, finder, source);
    }

    protected static class CommentViewHolderUnbinder<T extends BookCommentSearchAdapter.CommentViewHolder> implements Unbinder {
        protected T target;

        protected CommentViewHolderUnbinder(T target2, Finder finder, Object source) {
            this.target = target2;
            // findRequiredViewAsType throws if the id is absent or the view is of another type,
            // and the quoted field name appears in that error.
            target2.bookCover = finder.findRequiredViewAsType(source, 2131624955, "field 'bookCover'", Base2345ImageView.class);
            target2.bookName = finder.findRequiredViewAsType(source, 2131624956, "field 'bookName'", TextView.class);
            target2.bookAuthor = finder.findRequiredViewAsType(source, 2131624957, "field 'bookAuthor'", TextView.class);
        }

        @Override
        public void unbind() {
            T target2 = this.target;
            // A second unbind finds the target already null and throws instead of clearing twice.
            if (target2 == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target2.bookCover = null;
            target2.bookName = null;
            target2.bookAuthor = null;
            this.target = null;
        }
    }
}
