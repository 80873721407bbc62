// Stand-in for the QQ wallet SDK (mqqopenpay, not served): an answer of the wallet.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode = -1;
    public String retMsg;
}
