/*
 * Wraps the server calls for app-recommendation tasks: fetching the app list, reporting a package
 * action and claiming a task award. Each request builds its URL with ApiParamUtils, sends it
 * through EasyHttpClient, and relays the outcome to a RequestCallback through BaseMod's null-safe
 * send helpers. The JSON body is parsed with Gson into a response entity whose status field
 * decides between success and error. Claiming an award also stores the returned currency total in
 * shared preferences and asks the left sliding menu to refresh its login view.
 */
package com.alretec.reader.models;

import android.content.SharedPreferences;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.response.AppListResponse;
import com.alretec.reader.entities.response.AppTaskResponseEntity;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.util.Logger;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.params.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecomMod extends BaseMod {

    public static final String TAG = "AppRecomMod";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static AppRecomMod	instance	= null;

    public static AppRecomMod getInstance() {

        if (instance == null) {
            instance = new AppRecomMod();
        }

        return instance;
    }

    private AppRecomMod() {

    }

    /**
     * Status 1 hands the response's data to onSuccess, any other status sends error code 1 with
     * the server message, and a null or unparseable body sends error code 0.
     */
    public void getAppList(final RequestCallback httpResponse) {

        String appListUri = ApiParamUtils.buildActionUrl("task", "getAppList") + ApiParamUtils.buildParamSuffix();
        Logger.debug("dev", appListUri);
        EasyHttpClient.get(
                appListUri, (RequestParams)null, new JsonObjectCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                if (jsonObject == null) {
                    sendError(httpResponse, 0, "加载失败");
                }
                else {
                    Gson gson = new Gson();
                    AppListResponse appListResponse;
                    try {
                        appListResponse = gson.fromJson(jsonObject.toString(), AppListResponse.class);
                    }
                    catch (Exception e) {
                        sendError(httpResponse, 0, "加载失败");
                        return;
                    }

                    if (appListResponse != null) {
                        if (appListResponse.getStatus() == 1) {
                            sendSuccess(httpResponse, appListResponse.getData());
                        }
                        else {
                            sendError(httpResponse, 1, appListResponse.getMessage());
                        }
                    }
                    else {
                        sendError(httpResponse, 0, "加载失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                sendError(httpResponse, 0, "加载失败");
            }

            @Override
            public void onStart() {

                sendStart(httpResponse);
            }

            @Override
            public void onFinish() {

                sendFinish(httpResponse);
            }
        });

    }

    /**
     * Reports the package with action flag 1 under the "download" task and passes no callback, so
     * the response is ignored; if building the query throws JSONException, no request is sent.
     */
    public void deleteApk(String packageName) {

        String url;
        try {
            url = ApiParamUtils.buildActionUrl("task", "download") + "&param=" + ApiParamUtils.buildPackageActQuery(packageName, 1);
            EasyHttpClient.get(
                    url, (RequestParams)null, (HttpCallback) null);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * event selects the task action in the URL, and name and packageName go into the encoded step
     * query; a JSONException while building it sends no request and no callback.
     */
    public void getTaskAward(String event, String name, String packageName, final RequestCallback httpResponse) {
        try {
            String url = ApiParamUtils.buildActionUrl("task", event) + "&param=" + ApiParamUtils
                    .buildStepQuery(name, packageName);
            Logger.debug("dev", "url:" + url);
            EasyHttpClient.get(url, (RequestParams) null, new JsonObjectCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    if (jsonObject != null) {
                        AppTaskResponseEntity appTaskResponseEntity;
                        Gson gson = new Gson();
                        appTaskResponseEntity = gson.fromJson(jsonObject.toString(), AppTaskResponseEntity.class);
                        // On status 1 the currency total is committed before the menu refresh is
                        // attempted; it is written only when the response carries data.
                        if (appTaskResponseEntity != null && appTaskResponseEntity.getStatus() == 1) {
                            if (appTaskResponseEntity.getData() != null) {
                                SharedPreferences sp = MainApplication.getSharePrefer();
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("currency_total", appTaskResponseEntity.getData().getCurrency_total());
                                editor.commit();
                            }
                            // A failed refresh is only printed and does not stop the success
                            // callback.
                            try {
                                LeftSlidingMenuFragment.getInstance().updateLoginView();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendSuccess(httpResponse, null);
                        }
                        else if (appTaskResponseEntity != null) {
                            sendError(httpResponse, appTaskResponseEntity.getStatus(), appTaskResponseEntity.getMessage());
                        }
                    }
                    else {
                        sendError(httpResponse, 0, "加载失败");
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {

                    sendError(httpResponse, 0, "加载失败");
                }

                @Override
                public void onStart() {

                    // Calls the base callback first, then relays the start to the caller.
                    super.onStart();
                    sendStart(httpResponse);
                }

                @Override
                public void onFinish() {

                    super.onFinish();
                    sendFinish(httpResponse);
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
