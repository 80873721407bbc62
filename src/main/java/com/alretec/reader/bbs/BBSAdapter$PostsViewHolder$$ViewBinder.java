/*
 * Binds the fifteen view fields of a BBSAdapter.PostsViewHolder to views found under a source
 * object, and later clears them. bind hands the work to PostsViewHolderUnbinder, whose constructor
 * looks up each view by id through the Finder and stores it on the target. unbind sets the same
 * fields back to null. The unbinder keeps the target until unbind runs, so unbinding works once
 * and a second call throws.
 */
package com.alretec.reader.bbs;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class BBSAdapter$PostsViewHolder$$ViewBinder<T extends BBSAdapter.PostsViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The returned Unbinder is the only handle for clearing these fields, so the caller must
        // keep it to call unbind later.
        return new BBSAdapter$PostsViewHolder$$ViewBinder.PostsViewHolderUnbinder(target, finder, source);
    }

    /**
     * Holds the target between binding and unbinding; a null target marks the bindings as already
     * cleared.
     */
    protected static class PostsViewHolderUnbinder<T extends BBSAdapter.PostsViewHolder> implements Unbinder {
        protected T target;

        protected PostsViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup is required: findRequiredViewAsType fails if the id has no view or the
            // view is not of the named class, and the quoted field name describes the field in
            // that failure.
            target.mIVPhoto = finder.findRequiredViewAsType(source, 2131625288, "field \'mIVPhoto\'", Base2345ImageView.class);
            target.mTVVip = finder.findRequiredViewAsType(source, 2131624449, "field \'mTVVip\'", TextView.class);
            target.mTVReaderName = finder.findRequiredViewAsType(source, 2131625289, "field \'mTVReaderName\'", TextView.class);
            target.mTVExpLevel = finder.findRequiredViewAsType(source, 2131624452, "field \'mTVExpLevel\'", TextView.class);
            target.mTVHonourTitle = finder.findRequiredViewAsType(source, 2131624453, "field \'mTVHonourTitle\'", TextView.class);
            target.mTVCommentTime = finder.findRequiredViewAsType(source, 2131625290, "field \'mTVCommentTime\'", TextView.class);
            target.mIVIsHotComment = finder.findRequiredViewAsType(source, 2131625291, "field \'mIVIsHotComment\'", ImageView.class);
            target.mTVSubject = finder.findRequiredViewAsType(source, 2131624944, "field \'mTVSubject\'", TextView.class);
            target.mTVSubContent = finder.findRequiredViewAsType(source, 2131624945, "field \'mTVSubContent\'", TextView.class);
            target.mLLThumbUpSupport = finder.findRequiredViewAsType(source, 2131624948, "field \'mLLThumbUpSupport\'", LinearLayout.class);
            target.mIVSupport = finder.findRequiredViewAsType(source, 2131624949, "field \'mIVSupport\'", ImageView.class);
            target.mTVSupportNum = finder.findRequiredViewAsType(source, 2131624950, "field \'mTVSupportNum\'", TextView.class);
            target.mLLCommentLayout = finder.findRequiredViewAsType(source, 2131624951, "field \'mLLCommentLayout\'", LinearLayout.class);
            target.mTVCommentNum = finder.findRequiredViewAsType(source, 2131624953, "field \'mTVCommentNum\'", TextView.class);
            target.mIVThumbUpAnimation = finder.findRequiredViewAsType(source, 2131624954, "field \'mIVThumbUpAnimation\'", ImageView.class);
        }

        @Override
        public void unbind() {
            // Copies the field to a local so the null check and the clearing act on the same
            // reference.
            T target = this.target;
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mIVPhoto = null;
                target.mTVVip = null;
                target.mTVReaderName = null;
                target.mTVExpLevel = null;
                target.mTVHonourTitle = null;
                target.mTVCommentTime = null;
                target.mIVIsHotComment = null;
                target.mTVSubject = null;
                target.mTVSubContent = null;
                target.mLLThumbUpSupport = null;
                target.mIVSupport = null;
                target.mTVSupportNum = null;
                target.mLLCommentLayout = null;
                target.mTVCommentNum = null;
                target.mIVThumbUpAnimation = null;
                // Dropping the target last makes a second unbind call reach the exception above
                // instead of clearing again.
                this.target = null;
            }
        }
    }
}
