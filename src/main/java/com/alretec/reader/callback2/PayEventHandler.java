/*
 * Reports payment progress to a Handler using only two message codes: payBefore sends an empty
 * 2003, and error, payError and paySuccess all send 2004. Only error attaches its code in arg1 and
 * its message in obj. A null handler drops every event.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.dalvario.listener.Pay;

public class PayEventHandler implements Pay
{
    private Handler handler;

    public PayEventHandler(Handler handler)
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
    public void paySuccess(String dataItem)
    {
        if (handler != null)
        {
            // Success sends the same empty 2004 as payError, so the receiver cannot tell the two
            // apart from the message alone.
            handler.sendEmptyMessage(2004);
        }
    }

    @Override
    public void payError(int code, String msg)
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
