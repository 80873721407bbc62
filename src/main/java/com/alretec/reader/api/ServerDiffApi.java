/*
 * Reports collection tasks to the server through HttpRequester. postSignedTask builds one URL from
 * the action address, the encrypted identity suffix, the auto-register flag, the task name, a
 * timestamp in seconds and a sign from SignUtils. It does this only for three task names; for any
 * other name it makes no request and never calls the callback. postTaskCheck sends only the
 * encrypted identity fields as param, with no AUTHORIZATION header.
 */
package com.alretec.reader.api;

import com.alretec.reader.encrypt.ParamEncryptor;
import com.alretec.reader.util.CommonMethod;
import com.km.easyhttp.HttpRequester;
import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.request.RequestParams;

public class ServerDiffApi {

    private static final String LOG_TAG = "ServerDiffApi";

    public static <T> void postSignedTask(String task, HttpCallback<T> cb) {
        // 只有这几个任务会带签名上报
        if ("firstAddShelf".equals(task) || "userAvatar".equals(task) || "phoneBind".equals(task)) {
            // One timestamp value feeds both the query and SignUtils.buildTaskSign, so the two
            // carry the same number.
            long timestamp = System.currentTimeMillis() / 1000;
            HttpRequester.request(ApiParamUtils.buildActionUrl("collection", "apiTaskCallback") +
                    ApiParamUtils.buildParamSuffix() +
                    "&is_auto_register=" + CommonMethod.getAutoRegisterValue() +
                    "&task=" + task +
                    "&timestamp=" + timestamp +
                    "&sign=" + SignUtils.buildTaskSign(task, timestamp), cb);
        }
    }

    public static <T> void postTaskCheck(HttpCallback<T> cb) {
        String url = ApiParamUtils.buildActionUrl("collection", "apiTaskCheck");
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(ApiParamUtils.buildBaseParams().toString()));
        HttpRequester.requestWithParams(url, request, cb);
    }
}
