/*
 * Wraps AlertDialog.Builder in a chainable builder whose setters pass straight through and return
 * the builder itself. It adds one option: with DismissWithActivity and an Activity context, create
 * ties the dialog to the activity's decor view, adding a watcher when the dialog is created and
 * removing it when the dialog is dismissed.
 */
package com.alretec.reader.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog: title, message and up to two buttons, built with AlertDialogBuilder.
 */
public class AppDialog {

    /**
     * Only one mode exists; without it, dismissing the dialog is left to the caller.
     */
    public enum DialogDismissMode {
        /** The dialog is dismissed when the activity that shows it is destroyed. */
        DismissWithActivity
    }

    public static class AlertDialogBuilder {
        /**
         * Kept only for create, which checks whether it is an Activity.
         */
        private final Context context;
        private final AlertDialog.Builder builder;
        /**
         * Null unless setDismissMode is called; null creates a plain dialog.
         */
        private DialogDismissMode dismissMode;

        public AlertDialogBuilder(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
        }

        public AlertDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            builder.setOnKeyListener(listener);
            return this;
        }

        public AlertDialogBuilder setDismissMode(DialogDismissMode mode) {
            dismissMode = mode;
            return this;
        }

        public Dialog create() {
            final AlertDialog dialog = builder.create();
            // A non-Activity context, such as an application context, has no decor view to watch,
            // so the mode is ignored and a plain dialog is returned.
            if (dismissMode == DialogDismissMode.DismissWithActivity && context instanceof Activity) {
                // the activity's window goes away when the activity is destroyed
                final View decor = ((Activity) context).getWindow().getDecorView();
                final View.OnAttachStateChangeListener watcher = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Fires when the decor view leaves its window, so the dialog goes together
                        // with the activity's window.
                        dialog.dismiss();
                    }
                };
                decor.addOnAttachStateChangeListener(watcher);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Unregistering on dismiss, whichever way the dialog was closed, stops the
                        // decor view from still holding the dialog afterwards.
                        decor.removeOnAttachStateChangeListener(watcher);
                    }
                });
            }
            return dialog;
        }
    }
}
