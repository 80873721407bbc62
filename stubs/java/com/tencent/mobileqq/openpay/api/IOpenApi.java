// Stand-in for the QQ wallet SDK (mqqopenpay, not served): the wallet API of one app id.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean execApi(PayApi api);

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);
}
