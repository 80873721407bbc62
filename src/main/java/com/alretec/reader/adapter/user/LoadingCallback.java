/*
 * Shows a loading view labelled with message when a request starts and removes it in onAfter. On
 * error it shows one toast text for an IOException and another for any other exception, each read
 * from the activity's resources.
 */
package com.alretec.reader.adapter.user;

import android.app.Activity;

import com.alretec.reader.util.ToastUtil;
import com.zendevan.library.net.callback.RequestCallback;

import okhttp3.Request;

import java.io.IOException;

import org.geometerplus.android.util.UIUtil;

public class LoadingCallback extends RequestCallback {

    private String message;
    private Activity activity;

    public LoadingCallback(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public LoadingCallback(Activity activity, int message){
        this.activity = activity;
        // The resource id is turned into text once, here, so activity must be non-null and the id
        // valid at construction time.
        this.message = activity.getResources().getText(message).toString();
    }

    @Override
    public void onBefore(final Request request) {
        super.onBefore(request);
        UIUtil.addLoadingView(activity, message);
    }

    @Override
    public void onError(Request request, Exception e) {
        super.onError(request, e);
        if(e instanceof IOException){
            ToastUtil.showToast(activity.getResources().getText(2131165459).toString());
        }else{
            ToastUtil.showToast(activity.getResources().getText(2131165528).toString());
        }
    }

    @Override
    public void onAfter() {
        super.onAfter();
        UIUtil.removeLoadingView();
    }
}
