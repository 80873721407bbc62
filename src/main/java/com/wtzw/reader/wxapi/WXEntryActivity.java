/*
 * Receives WeChat's answer to a sign-in request. It hands the incoming intent to the WeChat API
 * from api(), which calls back into onReq or onResp. Only a SendAuth answer goes on to
 * WeixinLoginHelper. Every path then finishes the activity. WXPayEntryActivity reuses this flow by
 * overriding api and onResp.
 */
package com.wtzw.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alretec.reader.login.WeixinLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens with its answer to a sign-in request; hands the answer to
 * WeixinLoginHelper and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent is handled as soon as the activity is created.
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = api();
        // Closes at once when there is no API or the intent is not one the API accepts. In that
        // case neither onReq nor onResp will run to finish it.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    /** The WeChat API the answer belongs to. */
    protected IWXAPI api() {
        // The instance returned here is dropped; only the static api field is returned. That field
        // may be null, which handle treats as nothing to handle.
        WeixinLoginHelper.getInstance();
        return WeixinLoginHelper.api;
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other answer types are ignored, but the activity still finishes.
        if (resp instanceof SendAuth.Resp) {
            WeixinLoginHelper.getInstance().onAuthResponse((SendAuth.Resp) resp);
        }
        finish();
    }
}
