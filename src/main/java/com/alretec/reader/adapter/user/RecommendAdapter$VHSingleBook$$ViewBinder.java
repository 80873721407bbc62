/*
 * Assigns the single-book row's eight views, found in source by id, to the holder's fields, and
 * returns an Unbinder that nulls all eight; calling unbind a second time throws
 * IllegalStateException.
 */
package com.alretec.reader.adapter.user;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.views.Base2345ImageView;

public class RecommendAdapter$VHSingleBook$$ViewBinder<T extends RecommendAdapter.VHSingleBook> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new VHSingleBookBindings<>(target, finder, source);
    }

    protected static class VHSingleBookBindings<T extends RecommendAdapter.VHSingleBook> implements Unbinder {
        protected T target;

        protected VHSingleBookBindings(T target, Finder finder, Object source) {
            this.target = target;
            // Every lookup is required and typed, so a missing view, or one that is not the named
            // class, fails during binding before any row data is shown.
            target.icon = finder.findRequiredViewAsType(source, 2131624054, "field \'icon\'", Base2345ImageView.class);
            target.title = finder.findRequiredViewAsType(source, 2131624055, "field \'title\'", TextView.class);
            target.comment = finder.findRequiredViewAsType(source, 2131624540, "field \'comment\'", TextView.class);
            target.author = finder.findRequiredViewAsType(source, 2131624541, "field \'author\'", TextView.class);
            target.word = finder.findRequiredViewAsType(source, 2131624542, "field \'word\'", TextView.class);
            target.tag_one = finder.findRequiredViewAsType(source, 2131624543, "field \'tag_one\'", TextView.class);
            target.tag_two = finder.findRequiredViewAsType(source, 2131624544, "field \'tag_two\'", TextView.class);
            // status is an image view, not text; bindSingleBook either shows it or sets it GONE
            // for each book.
            target.status = finder.findRequiredViewAsType(source, 2131624545, "field \'status\'", Base2345ImageView.class);
        }

        @Override
        public void unbind() {
            // Reading target once into a local lets the null check and the clearing work on the
            // same reference.
            T target = this.target;
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.icon = null;
                target.title = null;
                target.comment = null;
                target.author = null;
                target.word = null;
                target.tag_one = null;
                target.tag_two = null;
                target.status = null;
                // Nulling target marks these bindings as cleared for the check above.
                this.target = null;
            }
        }
    }
}
