// Stand-in for the QQ wallet SDK (mqqopenpay, not served): listener of the wallet's answers.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
