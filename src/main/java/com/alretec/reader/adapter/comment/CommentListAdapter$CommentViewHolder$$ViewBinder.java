/*
 * Attaches each view field of a comment row holder to its view inside a given source, and later
 * detaches them. bind builds an unbinder whose constructor looks up every field through the
 * Finder, one required lookup per field. unbind nulls the same fields and then the unbinder's own
 * reference, so it may run only once after a bind. The field list in the constructor and in unbind
 * must stay in step, or a field is either never set or never released.
 */
package com.alretec.reader.adapter.comment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.draweetext.DraweeTextView;

/**
 * Typed on the holder so the unbinder can assign the holder's package-visible view fields
 * directly.
 */
public class CommentListAdapter$CommentViewHolder$$ViewBinder<T extends CommentListAdapter.CommentViewHolder> implements ViewBinder<T> {
  /**
   * By the time the unbinder is returned, every field of target is already set; the caller keeps
   * it to undo the binding later.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new CommentViewHolderUnbinder<>(target, finder, source);
  }

  protected static class CommentViewHolderUnbinder<T extends CommentListAdapter.CommentViewHolder> implements Unbinder {
    /**
     * Holds the bound holder until unbind runs; afterwards it is null, which is how a repeated
     * unbind is detected.
     */
    protected T target;

    protected CommentViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The string names the field in the error raised when a required view is missing, so it
      // should follow the field if the field is renamed.
      target.avatar = finder.findRequiredViewAsType(source, 2131625288, "field 'avatar'", Base2345ImageView.class);
      target.tvReaderVip = finder.findRequiredViewAsType(source, 2131624449, "field 'tvReaderVip'", TextView.class);
      target.tvReaderName = finder.findRequiredViewAsType(source, 2131625289, "field 'tvReaderName'", TextView.class);
      target.tvReaderVipLevel = finder.findRequiredViewAsType(source, 2131624452, "field 'tvReaderVipLevel'", TextView.class);
      target.tvReaderHonourTitle = finder.findRequiredViewAsType(source, 2131624453, "field 'tvReaderHonourTitle'", TextView.class);
      target.ivIsHotComment = finder.findRequiredViewAsType(source, 2131625291, "field 'ivIsHotComment'", ImageView.class);
      target.tvCommentTime = finder.findRequiredViewAsType(source, 2131625290, "field 'tvCommentTime'", TextView.class);
      // The requested class must match the field's declared type; title and content expect
      // DraweeTextView rather than a plain TextView.
      target.tvCommentTitle = finder.findRequiredViewAsType(source, 2131624912, "field 'tvCommentTitle'", DraweeTextView.class);
      target.tvCommentContent = finder.findRequiredViewAsType(source, 2131624913, "field 'tvCommentContent'", DraweeTextView.class);
      target.ivIsThumbUp = finder.findRequiredViewAsType(source, 2131624917, "field 'ivIsThumbUp'", ImageView.class);
      target.ivThumbUpAnimation = finder.findRequiredViewAsType(source, 2131624922, "field 'ivThumbUpAnimation'", ImageView.class);
      target.tvSupportNum = finder.findRequiredViewAsType(source, 2131624918, "field 'tvSupportNum'", TextView.class);
      target.ivCommentIcon = finder.findRequiredViewAsType(source, 2131624920, "field 'ivCommentIcon'", ImageView.class);
      target.tvCommentNum = finder.findRequiredViewAsType(source, 2131624921, "field 'tvCommentNum'", TextView.class);
      target.llBookCommentItemReaderCommentLayout = finder.findRequiredViewAsType(source, 2131624914, "field 'llBookCommentItemReaderCommentLayout'", RelativeLayout.class);
      target.ll_thumb_up = finder.findRequiredViewAsType(source, 2131624916, "field 'll_thumb_up'", LinearLayout.class);
      target.ll_comment = finder.findRequiredViewAsType(source, 2131624919, "field 'll_comment'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Guards against a second call: target is cleared at the end of this method, so unbinding
      // twice throws instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing each field drops the holder's references to the row's views.
      target.avatar = null;
      target.tvReaderVip = null;
      target.tvReaderName = null;
      target.tvReaderVipLevel = null;
      target.tvReaderHonourTitle = null;
      target.ivIsHotComment = null;
      target.tvCommentTime = null;
      target.tvCommentTitle = null;
      target.tvCommentContent = null;
      target.ivIsThumbUp = null;
      target.ivThumbUpAnimation = null;
      target.tvSupportNum = null;
      target.ivCommentIcon = null;
      target.tvCommentNum = null;
      target.llBookCommentItemReaderCommentLayout = null;
      target.ll_thumb_up = null;
      target.ll_comment = null;

      // Cleared last so the guard above fires on any later call.
      this.target = null;
    }
  }
}
