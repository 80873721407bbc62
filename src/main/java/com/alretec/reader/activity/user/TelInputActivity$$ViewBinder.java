/*
 * Connects the views of TelInputActivity's layout to its annotated fields and handler methods, and
 * disconnects them again on unbind. bind creates a BinderUnbinder, whose constructor looks up each
 * required view by id and casts it into the matching target field. It also attaches listeners that
 * call back into the activity: focus and text changes on the phone field, and debounced clicks on
 * the clear, reload, next and licence views. The unbinder keeps its own reference to every view
 * that got a listener, so unbind can remove exactly those listeners and null every bound field.
 */
package com.alretec.reader.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alretec.reader.R;

/**
 * The views must already exist in source when bind runs, which is why the activity binds right
 * after setContentView. T allows subclasses of TelInputActivity to reuse the binder.
 */
public class TelInputActivity$$ViewBinder<T extends TelInputActivity> implements ViewBinder<T> {

    protected static class BinderUnbinder<T extends TelInputActivity> implements Unbinder {
        /**
         * unbind sets this to null and checks it first, so a second unbind fails fast.
         */
        protected T target;
        private View telView;
        /**
         * The exact watcher instance is kept because removeTextChangedListener can only remove the
         * same object that was added.
         */
        private TextWatcher telViewTextWatcher;
        private View clearView;
        private View reloadView;
        private View nextView;
        private View licenceView;

        protected BinderUnbinder(final T target, final Finder finder, Object source) {
            this.target = target;
            // findRequiredView throws when the id is missing from source. The description string
            // names the field and methods that depend on the view, for that error message.
            View view = finder.findRequiredView(source, R.id.edit_tel, "field 'mTelView', method 'updateClearStatus', and method 'afterTextChangedUpdateClearStatus'");
            target.mTelView = finder.castView(view, R.id.edit_tel, "field 'mTelView'");
            this.telView = view;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    target.updateClearStatus();
                }
            });
            // Only onTextChanged forwards to the activity. It casts the CharSequence to Editable
            // because the activity handler declares an Editable parameter, and castParam reports
            // the method names if that cast fails.
            this.telViewTextWatcher = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    target.afterTextChangedUpdateClearStatus(finder.<Editable>castParam(s, "onTextChanged", 0, "afterTextChangedUpdateClearStatus", 0));
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            };
            ((TextView) view).addTextChangedListener(this.telViewTextWatcher);
            view = finder.findRequiredView(source, R.id.clear_input_text, "field 'mClearView' and method 'clearInputText'");
            target.mClearView = finder.castView(view, R.id.clear_input_text, "field 'mClearView'");
            this.clearView = view;
            // DebouncingOnClickListener ignores further clicks until the current one has been
            // handled, so rapid taps reach the activity once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View clicked) {
                    target.clearInputText();
                }
            });
            // Views without handlers are bound by type in one step. They need no stored reference,
            // since unbind only nulls their fields.
            target.mVerifyLayout = finder.findRequiredViewAsType(source, R.id.layout_verify, "field 'mVerifyLayout'", LinearLayout.class);
            target.mVerifyInputView = finder.findRequiredViewAsType(source, R.id.edit_verify, "field 'mVerifyInputView'", EditText.class);
            target.mVerifyCodeView = finder.findRequiredViewAsType(source, R.id.verify_code, "field 'mVerifyCodeView'", ImageView.class);
            view = finder.findRequiredView(source, R.id.reload_verify_code, "field 'mVerifyReloadView' and method 'getVerifyCode'");
            target.mVerifyReloadView = finder.castView(view, R.id.reload_verify_code, "field 'mVerifyReloadView'");
            this.reloadView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View clicked) {
                    target.getVerifyCode();
                }
            });
            view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextView' and method 'goNext'");
            target.mNextView = finder.castView(view, R.id.btn_next, "field 'mNextView'");
            this.nextView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View clicked) {
                    target.goNext();
                }
            });
            target.mErrorView = finder.findRequiredViewAsType(source, R.id.txt_error, "field 'mErrorView'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_licence, "field 'mTVLicence' and method 'goLicence'");
            target.mTVLicence = finder.castView(view, R.id.tv_licence, "field 'mTVLicence'");
            this.licenceView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View clicked) {
                    target.goLicence();
                }
            });
        }

        /**
         * Reverses everything the constructor did: it nulls the bound fields, detaches every
         * listener, then drops its own references.
         */
        @Override
        public void unbind() {
            // Guards against a repeat call, which would otherwise dereference the view references
            // already nulled below.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.mTelView = null;
            this.target.mClearView = null;
            this.target.mVerifyLayout = null;
            this.target.mVerifyInputView = null;
            this.target.mVerifyCodeView = null;
            this.target.mVerifyReloadView = null;
            this.target.mNextView = null;
            this.target.mErrorView = null;
            this.target.mTVLicence = null;
            // Detaching the listeners stops the views from calling back into the activity after
            // unbinding.
            this.telView.setOnFocusChangeListener(null);
            ((TextView) this.telView).removeTextChangedListener(this.telViewTextWatcher);
            this.telViewTextWatcher = null;
            this.telView = null;
            this.clearView.setOnClickListener(null);
            this.clearView = null;
            this.reloadView.setOnClickListener(null);
            this.reloadView = null;
            this.nextView.setOnClickListener(null);
            this.nextView = null;
            this.licenceView.setOnClickListener(null);
            this.licenceView = null;
            // Clearing target last makes the state check at the top reject any later call.
            this.target = null;
        }
    }

    /**
     * Each bind call creates a fresh unbinder that holds its own listener references.
     */
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new BinderUnbinder<>(target, finder, source);
    }
}
