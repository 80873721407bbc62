/*
 * Reports a three-way choice, with one method each for confirm, deny and cancel.
 */
package com.alretec.reader.callback2;

public interface ConfirmCallback
{
    void onConfirm();

    void onDeny();

    void onCancel();
}
