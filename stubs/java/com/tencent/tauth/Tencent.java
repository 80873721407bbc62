// Stand-in for the QQ Connect SDK (open_sdk, not served): there is no QQ here, so a sign-in
// answers "cancelled" unless a test has set nextLoginAnswer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    /**
     * What the next login answers: a JSONObject ({"access_token": .., "openid": ..}) grants the
     * sign-in, a UiError fails it, null cancels it. Used once.
     */
    public static Object nextLoginAnswer;

    private static final Map<String, Tencent> instances = new HashMap<>();
    private boolean sessionValid;

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Object answer = nextLoginAnswer;
        nextLoginAnswer = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof JSONObject) {
                    sessionValid = true;
                    listener.onComplete(answer);
                } else if (answer instanceof UiError) {
                    listener.onError((UiError) answer);
                } else {
                    listener.onCancel();
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        sessionValid = false;
    }

    /** Answers reach the listener straight from login here, so no activity result carries one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
