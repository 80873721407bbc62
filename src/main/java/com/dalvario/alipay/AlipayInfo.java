package com.dalvario.alipay;

import android.text.TextUtils;

import com.dalvario.listener.PayInfo;

/**
 * An Alipay order as the pay page sends it: the signed order string.
 */
public class AlipayInfo implements PayInfo {
	private String orderInfo;

	public String getOrderInfo() {
		return orderInfo;
	}

	@Override
	public Object getInfo() {
		return orderInfo;
	}

	@Override
	public boolean checkData() {
		// True only for a non-empty order string; null counts as empty.
		return !TextUtils.isEmpty(orderInfo);
	}

	@Override
	public String toString() {
		return "AlipayInfo{orderInfo=" + orderInfo + "}";
	}
}
