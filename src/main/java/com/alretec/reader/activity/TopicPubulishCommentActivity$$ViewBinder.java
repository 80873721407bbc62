/*
 * Butter Knife binder for TopicPubulishCommentActivity. bind returns an unbinder that finds the
 * title field, the content field and the length label in the source by id and assigns them to the
 * activity's fields. unbind nulls all three fields and its own target reference.
 */
package com.alretec.reader.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class TopicPubulishCommentActivity$$ViewBinder<T extends TopicPubulishCommentActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new TopicPubulishCommentUnbinder<>(target, finder, source);
    }

    protected static class TopicPubulishCommentUnbinder<T extends TopicPubulishCommentActivity> implements Unbinder {
        protected T target;

        protected TopicPubulishCommentUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.etCommentTitle = finder.findRequiredViewAsType(source, R.id.et_comment_title, "field 'etCommentTitle'", EditText.class);
            target.etCommentContent = finder.findRequiredViewAsType(source, R.id.et_comment_content, "field 'etCommentContent'", EditText.class);
            target.tvContentTextNumber = finder.findRequiredViewAsType(source, R.id.tv_conten_text_number, "field 'tvContentTextNumber'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Because target is nulled at the end of unbind, calling unbind a second time throws.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.etCommentTitle = null;
            target.etCommentContent = null;
            target.tvContentTextNumber = null;
            this.target = null;
        }
    }
}
