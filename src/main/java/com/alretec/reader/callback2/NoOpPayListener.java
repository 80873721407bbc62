/*
 * Implements the Pay listener with empty methods, so each payment event is ignored; the
 * constructor takes a Handler but neither stores nor uses it, so null is accepted.
 */
package com.alretec.reader.callback2;

import android.os.Handler;

import com.dalvario.listener.Pay;

public class NoOpPayListener implements Pay
{
    public NoOpPayListener(Handler handler)
    {
    }

    @Override
    public void error(int code, String msg)
    {

    }

    @Override
    public void paySuccess(String dataItem)
    {

    }

    @Override
    public void payError(int code, String msg)
    {

    }

    @Override
    public void payBefore()
    {

    }
}
