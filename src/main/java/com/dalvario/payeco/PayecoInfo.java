package com.dalvario.payeco;

import android.text.TextUtils;

import com.dalvario.listener.PayInfo;

/**
 * A Payeco order: the JSON text the pay page sends.
 */
public class PayecoInfo implements PayInfo {
	private String jsonStr;

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	@Override
	public Object getInfo() {
		return jsonStr;
	}

	@Override
	public boolean checkData() {
		// Checks only that the text is present; the JSON is not parsed here.
		return !TextUtils.isEmpty(jsonStr);
	}
}
