// Stand-in for the QQ Connect SDK (open_sdk, not served): listener of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
