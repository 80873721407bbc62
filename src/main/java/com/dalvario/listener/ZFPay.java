package com.dalvario.listener;

/**
 * Base of the pay channels: forwards their reports to the Pay listener, if one is set.
 */
public abstract class ZFPay {
	/**
	 * Null until setPay, so every send below does nothing until then.
	 */
	private Pay mPay;

	public void setPay(Pay pay) {
		mPay = pay;
	}

	protected void sendPayBefore() {
		if (mPay != null) {
			mPay.payBefore();
		}
	}

	protected void sendPaySuccess(String data) {
		if (mPay != null) {
			mPay.paySuccess(data);
		}
	}

	protected void sendError(int code, String msg) {
		if (mPay != null) {
			mPay.error(code, msg);
		}
	}

	protected void sendPayError(int code, String msg) {
		if (mPay != null) {
			mPay.payError(code, msg);
		}
	}
}
