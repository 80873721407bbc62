/*
 * Starts a UnionPay payment by passing the info's transaction number and mode to
 * UPPayAssistEx.startPay. Invalid data or any exception is reported through the inherited ZFPay
 * error callback.
 */
package com.dalvario.uppay;

import android.app.Activity;

import com.dalvario.listener.IZFPay;
import com.dalvario.listener.ZFPay;
import com.dalvario.utils.PayCode;
import com.unionpay.UPPayAssistEx;

public class ZFUPPay extends ZFPay implements IZFPay {
	private Activity mActivity;
	private UPPayInfoIface mInfo;

	public ZFUPPay(Activity activity, UPPayInfoIface info) {
		mActivity = activity;
		mInfo = info;
	}

	@Override
	public String pay() {
		try {
			sendPayBefore();
			// No success callback is sent on this path, and pay() returns null in every case.
			if (mInfo.checkData()) {
				UPPayAssistEx.startPay(mActivity, null, null, mInfo.getTn(),
						mInfo.getMode());
			} else {
				sendError(80006,
						PayCode.ResultStatus
								.get(80006));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendError(99999,
					PayCode.ResultStatus.get(99999));
		}
		return null;
	}

}
