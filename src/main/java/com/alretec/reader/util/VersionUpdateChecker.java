/*
 * Asks the server for version data and acts on the answer. check() passes a new instance as the
 * callback to BookApi.fetchConfig. onSuccess casts the response to a JSONObject and hands it to
 * handleVersionResponse, which compares the server version with the installed versionCode. A newer
 * version with updatetype "update" stores haveUpdate true and opens UpdateVersionFrgtActivity with
 * the download details; anything else stores false. The hasResponded flag is shared by the
 * handlers so that onFinish can tell whether any answer arrived.
 */
package com.alretec.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alretec.reader.R;
import com.alretec.reader.activity.UpdateVersionFrgtActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.km.easyhttp.callback.JsonObjectCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查请求的回调，有新版本时打开更新页面
 */

public class VersionUpdateChecker extends JsonObjectCallback {

    /** Asks the server for the newest version; showToast also reports "last edition" and failures. */
    public static void check(Context context, boolean showToast) {
        BookApi.fetchConfig(new VersionUpdateChecker(context, showToast));
    }

    private Context context;
    private boolean showToast = false;
    /**
     * Set by handleVersionResponse and onFailure. onFinish shows its timeout toast only while this
     * is still false, so a request that gets no other answer is still reported.
     */
    private boolean hasResponded = false;

    public VersionUpdateChecker(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
    }

    public VersionUpdateChecker(Context context) {
        this(context, false);
    }

    public void handleVersionResponse(JSONObject oVersion) {
        hasResponded = true;
        SharedPreferences sp = MainApplication.getSharePrefer();
        SharedPreferences.Editor editor = sp.edit();
        try {
            String strUpdatetype = oVersion.getString("updatetype");
            int nVersion = oVersion.getInt("version");
            String strForceVersion = oVersion.getString("need_update");
            // need_update lists force-update version codes separated by ASCII commas, full-width
            // commas or whitespace. For example, "12, 15" splits into "12", "" and "15", so an
            // installed versionCode of 15 sets isForce.
            String[] forceVersions = strForceVersion.split(",|，|\\s+");
            boolean isForce = false;
            int version = AppUtils.getVersionCode(this.context);
            for (String forceVesionStr : forceVersions) {
                if (String.valueOf(version).equals(forceVesionStr)) {
                    isForce = true;
                    break;
                }
            }

            // The server version must also be strictly greater. An equal version counts as up to
            // date even if it is listed in need_update.
            if (strUpdatetype != null && strUpdatetype.equals("update") && (nVersion > version)) {
                editor.putBoolean("haveUpdate", true).commit();
                final Intent intent = new Intent();
                intent.setClass(context, UpdateVersionFrgtActivity.class);
                // These keys are read after haveUpdate has been committed as true. If any key is
                // missing, the JSONException branch commits false and no activity starts.
                intent.putExtra("user_version", oVersion.getString("user_version"));
                intent.putExtra("updatelog", oVersion.getString("updatelog"));//更新日志
                intent.putExtra("downurl", oVersion.getString("downurl"));
                intent.putExtra("filename", oVersion.getString("filename"));
                intent.putExtra("filesize", oVersion.getString("filesize"));
                intent.putExtra("md5", oVersion.getString("md5"));
                if(isForce){
                    intent.putExtra("force_update_flag", 1);
                }else{
                    intent.putExtra("force_update_flag", 0);
                }

                context.startActivity(intent);
            } else {
                editor.putBoolean("haveUpdate", false).commit();
                if (showToast) ToastUtil.showToast(R.string.last_edition);
            }
        } catch (JSONException e) {
            editor.putBoolean("haveUpdate", false).commit();
            if (showToast) ToastUtil.showToast(R.string.last_edition);
        }
    }

    @Override
    public void onFailure(Throwable error, String msg) {
        hasResponded = true;
        if (showToast) {
            ToastUtil.showToast("请求超时");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (showToast && !hasResponded) {
            ToastUtil.showToast("请求超时");
        }
    }

    @Override
    public void onSuccess(Object response) {
        JSONObject oVersion = (JSONObject) response;
        handleVersionResponse(oVersion);
    }


}
