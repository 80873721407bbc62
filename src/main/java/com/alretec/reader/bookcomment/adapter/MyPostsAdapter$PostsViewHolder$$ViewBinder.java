/*
 * Looks up each of the twelve view fields of a posts row holder in a view source and assigns them,
 * and later clears them again. bind hands the target, finder and source to the unbinder's
 * constructor, which does every lookup at once. The returned Unbinder keeps the target so unbind
 * can null the same fields. Binding must come before unbinding, and an unbinder can be cleared
 * only once.
 */
package com.alretec.reader.bookcomment.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class MyPostsAdapter$PostsViewHolder$$ViewBinder<T extends MyPostsAdapter.PostsViewHolder> implements ViewBinder<T> {

  protected static class PostsViewHolderUnbinder<T extends MyPostsAdapter.PostsViewHolder> implements butterknife.Unbinder {
    protected T target;

    /**
     * Each lookup goes through Finder.findRequiredViewAsType, so a missing id or a view of the
     * wrong class fails here instead of leaving a null field; the quoted field name is the
     * description used in that failure message.
     */
    protected PostsViewHolderUnbinder(T t, Finder finder, Object source) {
      this.target = t;
      t.mTVCommentTime = finder.findRequiredViewAsType(source, R.id.tvCommentTime, "field 'mTVCommentTime'", TextView.class);
      t.mLLDelete = finder.findRequiredViewAsType(source, R.id.llDelete, "field 'mLLDelete'", LinearLayout.class);
      t.mTVDeletePosts = finder.findRequiredViewAsType(source, R.id.tvDeletePosts, "field 'mTVDeletePosts'", TextView.class);
      t.mTVSubject = finder.findRequiredViewAsType(source, R.id.tvSubject, "field 'mTVSubject'", TextView.class);
      t.mTVTitle = finder.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTVTitle'", TextView.class);
      t.mLLThumbUpSupport = finder.findRequiredViewAsType(source, R.id.llThumbUpSupport, "field 'mLLThumbUpSupport'", LinearLayout.class);
      t.mIVSupport = finder.findRequiredViewAsType(source, R.id.ivSupport, "field 'mIVSupport'", ImageView.class);
      t.mIVIsHotPosts = finder.findRequiredViewAsType(source, R.id.ivIsHotPosts, "field 'mIVIsHotPosts'", ImageView.class);
      t.mTVSupportNum = finder.findRequiredViewAsType(source, R.id.tvSupportNum, "field 'mTVSupportNum'", TextView.class);
      t.mLLCommentLayout = finder.findRequiredViewAsType(source, R.id.llCommentLayout, "field 'mLLCommentLayout'", LinearLayout.class);
      t.mTVCommentNum = finder.findRequiredViewAsType(source, R.id.tvCommentNum, "field 'mTVCommentNum'", TextView.class);
      t.mIVThumbUpAnimation = finder.findRequiredViewAsType(source, R.id.ivThumbUpAnimation, "field 'mIVThumbUpAnimation'", ImageView.class);
    }

    @Override
    public void unbind() {
      T t = this.target;
      // A null target means unbind already ran, so a second call throws instead of silently doing
      // nothing.
      if (t == null) {
        throw new IllegalStateException("Bindings already cleared.");
      } else {
        t.mTVCommentTime = null;
        t.mLLDelete = null;
        t.mTVDeletePosts = null;
        t.mTVSubject = null;
        t.mTVTitle = null;
        t.mLLThumbUpSupport = null;
        t.mIVSupport = null;
        t.mIVIsHotPosts = null;
        t.mTVSupportNum = null;
        t.mLLCommentLayout = null;
        t.mTVCommentNum = null;
        t.mIVThumbUpAnimation = null;
        // Dropping the target marks this unbinder as used and lets the holder be released.
        this.target = null;
      }
    }
  }

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder's constructor does the binding, so the returned object is the only handle for
    // undoing it.
    return new PostsViewHolderUnbinder<>(target, finder, source);
  }
}
