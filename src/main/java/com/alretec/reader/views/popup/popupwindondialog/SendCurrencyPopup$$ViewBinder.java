/*
 * Connects a SendCurrencyPopup's login button, close button and prompt text to its fields, and
 * routes the two buttons to Login and Close. The unbinder's constructor does the lookups. unbind
 * nulls the three fields and removes both listeners, and the cleared target makes any second
 * unbind throw.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.view.View;
import android.widget.TextView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;
import com.alretec.reader.views.ThumbnailImageButton;

public class SendCurrencyPopup$$ViewBinder<T extends SendCurrencyPopup> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new SendCurrencyViewUnbinder<T>(target, finder, source);
  }

  protected static class SendCurrencyViewUnbinder<T extends SendCurrencyPopup> implements Unbinder {
    private View loginView;

    private View closeView;

    protected T target;

    protected SendCurrencyViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The login view serves as both the mLogin field and the source of Login calls; it is kept
      // so its listener can be removed later.
      view = finder.findRequiredView(source, R.id.p_u_login, "field 'mLogin' and method 'Login'");
      target.mLogin = finder.castView(view, R.id.p_u_login, "field 'mLogin'");
      loginView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.Login();
        }
      });
      view = finder.findRequiredView(source, R.id.p_u_close, "field 'mClose' and method 'Close'");
      target.mClose = finder.castView(view, R.id.p_u_close, "field 'mClose'");
      closeView = view;
      // Debounced, so a quick double tap reaches Close once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.Close();
        }
      });
      // The prompt gets no listener, so unbind only nulls its field and keeps no extra reference
      // to it.
      target.mPrompt = finder.findRequiredViewAsType(source, R.id.p_u_prompt, "field 'mPrompt'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, since target is nulled at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mLogin = null;
      target.mClose = null;
      target.mPrompt = null;

      loginView.setOnClickListener(null);
      loginView = null;
      closeView.setOnClickListener(null);
      closeView = null;

      this.target = null;
    }
  }
}
