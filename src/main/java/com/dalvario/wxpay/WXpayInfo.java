/*
 * Holds a WeChat order from the pay page, with its fields named after the page's JSON keys, and
 * turns it into the WeChat SDK's PayReq for sending. checkData requires every field except the
 * package value to be non-empty.
 */
package com.dalvario.wxpay;

import android.text.TextUtils;

import com.dalvario.listener.PayInfo;
import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * A WeChat pay order as the pay page sends it.
 */
public class WXpayInfo implements PayInfo {
	private String appid;
	private String partnerid;
	private String prepayid;
	/**
	 * Gson fills this field from the JSON key "package", because package is a Java keyword and
	 * cannot be a field name.
	 */
	@SerializedName("package")
	private String packageValue;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	/** The WeChat request of this order. */
	@Override
	public Object getInfo() {
		// Builds a new PayReq on each call and copies every field across, package value included,
		// whether or not it is empty.
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = packageValue;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		return req;
	}

	@Override
	public boolean checkData() {
		return !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(partnerid) && !TextUtils.isEmpty(prepayid)
				&& !TextUtils.isEmpty(noncestr) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(sign);
	}

	@Override
	public String toString() {
		return "WXpayInfo{appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid + "}";
	}
}
