/*
 * Holds the wallet order fields. Each getPayApi call copies them into a new PayApi, so getInfo and
 * checkData each build their own request, and checkData's answer is checkParams on that copy.
 */
package com.dalvario.qqwallet;

import com.dalvario.listener.PayInfo;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * A QQ wallet order as the pay page sends it.
 */
public class QQWalletInfo implements PayInfo {
	private String appId;
	private String bargainorId;
	private String tokenId;
	private String nonce;
	private long timeStamp;
	private String pubAcc;
	private String pubAccHint;
	private String sig;
	private String sigType;
	private String serialNumber;

	public String getAppId() {
		return appId;
	}

	/** The wallet request of this order; QQ answers through the qwallet&lt;appId&gt; scheme. */
	public PayApi getPayApi() {
		PayApi api = new PayApi();
		api.appId = appId;
		api.bargainorId = bargainorId;
		api.tokenId = tokenId;
		api.nonce = nonce;
		api.timeStamp = timeStamp;
		api.pubAcc = pubAcc;
		api.pubAccHint = pubAccHint;
		api.sig = sig;
		api.sigType = sigType;
		api.serialNumber = serialNumber;
		// The scheme is derived from appId: for example "1234" gives "qwallet1234".
		api.callbackScheme = "qwallet" + appId;
		return api;
	}

	@Override
	public Object getInfo() {
		return getPayApi();
	}

	@Override
	public boolean checkData() {
		return getPayApi().checkParams();
	}

	@Override
	public String toString() {
		// Only appId, tokenId and serialNumber are printed; sig and the other fields are left out.
		return "QQWalletInfo{appId=" + appId + ", tokenId=" + tokenId + ", serialNumber=" + serialNumber + "}";
	}
}
