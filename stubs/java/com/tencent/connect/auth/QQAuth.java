// Stand-in for the QQ Connect SDK (open_sdk, not served): the auth holder type (the app only keeps a field of it).
package com.tencent.connect.auth;

public class QQAuth {
}
