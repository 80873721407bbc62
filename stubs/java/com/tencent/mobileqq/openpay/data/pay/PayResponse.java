// Stand-in for the QQ wallet SDK (mqqopenpay, not served): the wallet's answer to a payment.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
