/*
 * Forwards payment results to a Handler, and also uploads the failure text when a payment fails.
 * paySuccess sends what 2001 with dataItem in obj. payError sends what 2000 with the code in arg1
 * and msg in obj, then sends msg to the server. error and payBefore do nothing.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.alretec.reader.api.ApiParamUtils;
import com.km.easyhttp.HttpClient;
import com.dalvario.listener.Pay;

import org.json.JSONException;

public class PayLogHandler implements Pay
{
    private Handler handler;

    public PayLogHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void error(int code, String msg)
    {

    }

    @Override
    public void paySuccess(String dataItem)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage();
            message.what = 2001;
            message.obj = dataItem;
            handler.sendMessage(message);
        }
    }

    @Override
    public void payError(int code, String msg)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage();
            message.what = 2000;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }

        /** 上传支付错误日志 **/
        try
        {
            // Runs after the message is queued, so the Handler still gets the error even if
            // building the request throws JSONException, which is only printed; only msg is
            // uploaded, not the code.
            HttpClient.request(ApiParamUtils.buildActionUrl("version", "payLog"), ApiParamUtils.buildMessageRequest(msg), null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void payBefore()
    {

    }
}
