/*
 * Reports payment status to a Handler with two message codes: payBefore sends an empty 2003, and
 * error, payError and paySuccess each send 2004. Only error carries details, with its code in arg1
 * and its message in obj. A null handler drops every event.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.dalvario.listener.Pay;

public class PayStatusHandler implements Pay
{
    private Handler handler;

    public PayStatusHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void error(int code, String msg)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage();
            message.what = 2004;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void payError(int code, String msg)
    {
        if (handler != null)
        {
            // Sends the same empty 2004 as paySuccess, so the code and message passed in are not
            // forwarded here.
            handler.sendEmptyMessage(2004);
        }
    }

    @Override
    public void paySuccess(String dataItem)
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(2004);
        }
    }

    @Override
    public void payBefore()
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(2003);
        }
    }
}
