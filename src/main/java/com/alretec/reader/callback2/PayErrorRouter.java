/*
 * Passes payment results on to the Handler given at construction: a payment error becomes what
 * 2000 with the code in arg1 and the text in obj, and a success becomes what 2001 with dataItem in
 * obj; error and payBefore are ignored.
 */
package com.alretec.reader.callback2;

import android.os.Handler;
import android.os.Message;

import com.dalvario.listener.Pay;

public class PayErrorRouter implements Pay
{
    private Handler handler;

    public PayErrorRouter(Handler handler)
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
            // The receiver has to read the code back from arg1 and the text from obj, so these two
            // slots must stay where they are.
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
