/*
 * Relays payment outcomes to a Handler: a success becomes message 2001 carrying dataItem, and a
 * payment error becomes message 2000 with the code in arg1 and msg in obj; error and payBefore are
 * ignored.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.dalvario.listener.Pay;

public class PayResultForwarder implements Pay
{
    private Handler handler;

    public PayResultForwarder(Handler handler)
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
            // With a null handler the success is dropped silently, because the null check guards
            // each send.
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
    }

    @Override
    public void payBefore()
    {

    }
}
