package com.dalvario.wxpay;

import android.app.Activity;

import com.dalvario.listener.IZFPay;
import com.dalvario.listener.ZFPay;
import com.dalvario.utils.PayCode;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay: hands the order to the WeChat app; its answer comes back through
 * wxapi.WXPayEntryActivity to onPayResult.
 */
public class ZFWXPay extends ZFPay implements IZFPay {
	/** The order WeChat is paying now. */
	private static ZFWXPay current;

	private Activity mActivity;
	private WXpayInfo mInfo;

	public ZFWXPay(Activity activity, WXpayInfo info) {
		mActivity = activity;
		mInfo = info;
	}

	@Override
	public String pay() {
		try {
			// Listeners hear the start before any check can fail.
			sendPayBefore();
			if (!mInfo.checkData()) {
				sendError(80006, PayCode.ResultStatus.get(80006));
				return null;
			}
			// The app id comes from the order itself, so each order registers the WeChat app it
			// names.
			IWXAPI api = WXAPIFactory.createWXAPI(mActivity, mInfo.getAppid(), true);
			if (!api.isWXAppInstalled()) {
				sendError(50000, PayCode.ResultStatus.get(50000));
				return null;
			}
			api.registerApp(mInfo.getAppid());
			// Set before sendReq so that the answer coming back through WXPayEntryActivity finds
			// this order; cleared again if WeChat refuses the request.
			current = this;
			if (!api.sendReq((PayReq) mInfo.getInfo())) {
				current = null;
				sendError(99999, PayCode.ResultStatus.get(99999));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendError(99999, PayCode.ResultStatus.get(99999));
		}
		// Always null: the outcome arrives later through onPayResult.
		return null;
	}

	/** The app id of the order being paid, or null. */
	public static String currentAppId() {
		// Null once an answer has been handled or the request was refused.
		return current == null ? null : current.mInfo.getAppid();
	}

	/** WeChat's answer to the order being paid: errCode 0 is paid, -2 cancelled, else failed. */
	public static void onPayResult(BaseResp resp) {
		// Read and cleared first, so an answer is delivered once; a later answer with no order
		// pending is dropped.
		ZFWXPay pay = current;
		current = null;
		if (pay == null || resp == null) {
			return;
		}
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			pay.sendPaySuccess(resp.errStr);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			// The raw errCode is passed on; cancel takes the 60001 message, any other failure the
			// 90000 message.
			pay.sendPayError(resp.errCode, PayCode.ResultStatus.get(60001));
		} else {
			pay.sendPayError(resp.errCode, PayCode.ResultStatus.get(90000));
		}
	}
}
