/*
 * Connects a RecommendEventPopup's views to its four fields and its jump and Close methods, and
 * undoes that wiring later. bind only constructs the unbinder, whose constructor performs every
 * lookup, so creating it is the binding step. unbind clears the same fields and listeners, and the
 * target reference it checks allows only one unbind.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.ThumbnailImageButton;

public class RecommendEventPopup$$ViewBinder<T extends RecommendEventPopup> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new RecommendEventViewUnbinder<T>(target, finder, source);
  }

  protected static class RecommendEventViewUnbinder<T extends RecommendEventPopup> implements Unbinder {
    /**
     * The enter and close views are kept here because they received listeners, which unbind must
     * remove after the target's fields are nulled.
     */
    private View enterView;

    private View closeView;

    protected T target;

    protected RecommendEventViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // A required lookup fails if the id is missing from source or the view has another type. The
      // description string names the field in that error.
      target.mPUSmallText = finder.findRequiredViewAsType(source, R.id.p_u_small_text, "field 'mPUSmallText'", TextView.class);
      target.mPUBigText = finder.findRequiredViewAsType(source, R.id.p_u_big_text, "field 'mPUBigText'", TextView.class);
      view = finder.findRequiredView(source, R.id.p_u_enter, "field 'mPUEnter' and method 'jump'");
      target.mPUEnter = finder.castView(view, R.id.p_u_enter, "field 'mPUEnter'");
      enterView = view;
      // A debouncing listener, so a rapid double tap on the enter view does not call jump twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.jump();
        }
      });
      // The same view object becomes both the mPUClose field and the source of Close calls.
      view = finder.findRequiredView(source, R.id.p_u_close, "field 'mPUClose' and method 'Close'");
      target.mPUClose = finder.castView(view, R.id.p_u_close, "field 'mPUClose'");
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.Close();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // After one unbind, target is null, so a second call throws instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPUSmallText = null;
      target.mPUBigText = null;
      target.mPUEnter = null;
      target.mPUClose = null;

      enterView.setOnClickListener(null);
      enterView = null;
      closeView.setOnClickListener(null);
      closeView = null;

      // Cleared last, which is what makes the guard above trip on repeated calls.
      this.target = null;
    }
  }
}
