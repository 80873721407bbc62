/*
 * Maps payment callbacks onto Handler messages: paySuccess sends what 2001 with dataItem, and
 * payError sends what 2000 with the code in arg1 and msg in obj; error and payBefore have empty
 * bodies.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.dalvario.listener.Pay;

public class PayResultHandler implements Pay
{
    private Handler handler;

    public PayResultHandler(Handler handler)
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
            // obtainMessage binds the message to this handler, so sendMessage runs it on the
            // handler's looper thread, whatever thread payError was called on.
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
