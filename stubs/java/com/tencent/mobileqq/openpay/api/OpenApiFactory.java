// Stand-in for the QQ wallet SDK (mqqopenpay, not served): there is no mobile QQ here, so nothing
// can be paid; an answer intent (extras retCode, retMsg, serialNumber) is read as the wallet's result.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("retCode", -1);
                response.retMsg = intent.getStringExtra("retMsg");
                response.serialNumber = intent.getStringExtra("serialNumber");
                listener.onOpenResponse(response);
                return true;
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }

            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return false;
            }
        };
    }
}
