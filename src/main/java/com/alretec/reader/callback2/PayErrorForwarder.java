/*
 * Turns payment results into Handler messages: payError sends what 2000 with the code in arg1 and
 * msg in obj, and paySuccess sends what 2001 with dataItem in obj; error and payBefore do nothing.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.dalvario.listener.Pay;

public class PayErrorForwarder implements Pay
{
    private Handler handler;

    public PayErrorForwarder(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void error(int code, String msg)
    {

    }

    @Override
    public void payError(int code, String msg)
    {
        if (handler != null)
        {
            // obtainMessage takes a pooled Message already aimed at this handler, and sendMessage
            // queues it for the handler's looper thread; with a null handler the event is dropped.
            Message message = handler.obtainMessage();
            message.what = 2000;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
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
    public void payBefore()
    {

    }
}
