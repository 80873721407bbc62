/*
 * Holds a Vsofo order received from the pay page. checkData accepts it only when the order id,
 * amount and sign are all non-empty, and getInfo hands on just the order id.
 */
package com.dalvario.vsofopay;

import android.text.TextUtils;

import com.dalvario.listener.PayInfo;

/**
 * A Vsofo order as the pay page sends it.
 */
public class VsofoPayInfo implements PayInfo {
	private String orderId;
	private String amount;
	private String sign;

	@Override
	public Object getInfo() {
		return orderId;
	}

	@Override
	public boolean checkData() {
		return !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(sign);
	}

	@Override
	public String toString() {
		return "VsofoPayInfo{orderId=" + orderId + ", amount=" + amount + "}";
	}
}
