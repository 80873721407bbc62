/*
 * Computes the sign for task callbacks. For the three signed tasks it builds param=, the
 * re-encrypted identity fields, &task= and &timestamp=, appends a fixed suffix and digests the
 * result with SignDigest. Any other task yields an empty string.
 */
package com.alretec.reader.api;

import android.support.annotation.NonNull;

import com.alretec.reader.encrypt.ParamEncryptor;
import com.alretec.reader.encrypt.SignDigest;

import org.json.JSONObject;

public class SignUtils {

    public static final String LOG_TAG = "SignUtils";

    @NonNull
    public static String buildTaskSign(String task, long time) {
        String sign;
        // 其他任务不需要签名
        if (!"firstAddShelf".equals(task) && !"userAvatar".equals(task) && !"phoneBind".equals(task)) {
            return "";
        }
        JSONObject baseObj = ApiParamUtils.buildBaseParams();
        String param = "param=" + ParamEncryptor.encrypt(baseObj.toString());
        String taskQuery = "&task=" + task;
        String timestamp = "&timestamp=" + time;
        sign = param + taskQuery + timestamp + "&reader.example";
        sign = SignDigest.digest(sign);
        return sign;
    }
}
