/*
 * Connects a SignSuccessPopup's three text fields and routes two views to its close and noop
 * methods. The unbinder's constructor does the lookups. unbind nulls the text fields and removes
 * both listeners, and the cleared target makes any second unbind throw.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

public class SignSuccessPopup$$ViewBinder<T extends SignSuccessPopup> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new SignSuccessViewUnbinder<T>(target, finder, source);
  }

  protected static class SignSuccessViewUnbinder<T extends SignSuccessPopup> implements Unbinder {
    private View closeView;

    private View noopView;

    protected T target;

    protected SignSuccessViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // A required lookup fails if the id is missing or the view is not a TextView, naming the
      // field in the error.
      target.mTextCurrency = finder.findRequiredViewAsType(source, R.id.text_currency, "field 'mTextCurrency'", TextView.class);
      target.mTextCurrencyValue = finder.findRequiredViewAsType(source, R.id.text_currency_value, "field 'mTextCurrencyValue'", TextView.class);
      target.mTextCard = finder.findRequiredViewAsType(source, R.id.text_card, "field 'mTextCard'", TextView.class);
      // The close view is not stored in any target field; it is only wired to close and kept so
      // its listener can be removed.
      view = finder.findRequiredView(source, R.id.close, "method 'close'");
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.close();
        }
      });
      // The noop_1 view likewise gets only a listener, which calls the target's empty noop method.
      view = finder.findRequiredView(source, R.id.noop_1, "method 'noop'");
      noopView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.noop();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, since target is nulled at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTextCurrency = null;
      target.mTextCurrencyValue = null;
      target.mTextCard = null;

      closeView.setOnClickListener(null);
      closeView = null;
      noopView.setOnClickListener(null);
      noopView = null;

      this.target = null;
    }
  }
}
