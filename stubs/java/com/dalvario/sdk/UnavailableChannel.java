// Stand-in for the Alipay, Payeco and Vsofo client SDKs (not served): the channel cannot pay here and answers failed.
package com.dalvario.sdk;

import com.dalvario.listener.IZFPay;
import com.dalvario.listener.PayInfo;
import com.dalvario.listener.ZFPay;
import com.dalvario.utils.PayCode;

public class UnavailableChannel extends ZFPay implements IZFPay {
	private final String channel;
	private final PayInfo info;

	public UnavailableChannel(String channel, PayInfo info) {
		this.channel = channel;
		this.info = info;
	}

	@Override
	public String pay() {
		sendPayBefore();
		if (info == null || !info.checkData()) {
			sendError(80006, PayCode.ResultStatus.get(80006));
		} else {
			sendPayError(90000, PayCode.ResultStatus.get(90000));
		}
		return channel;
	}
}
