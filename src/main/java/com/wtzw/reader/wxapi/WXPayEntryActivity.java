package com.wtzw.reader.wxapi;

import com.dalvario.wxpay.ZFWXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with its answer to a payment; reports it to the pay layer and closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    protected IWXAPI api() {
        // A null app id gives no API, so handle() only finishes.
        String appId = ZFWXPay.currentAppId();
        return appId == null ? null : WXAPIFactory.createWXAPI(this, appId);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment answers go to ZFWXPay; sign-in answers are not passed on here.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ZFWXPay.onPayResult(resp);
        }
        finish();
    }
}
