/*
 * Starts a QQ Wallet payment through the Tencent open-pay API and reports the outcome via the
 * inherited ZFPay callbacks. The constructor builds the API handle from the info's app id, and
 * pay() uses that handle.
 */
package com.dalvario.qqwallet;

import android.app.Activity;

import com.dalvario.listener.IZFPay;
import com.dalvario.listener.ZFPay;
import com.dalvario.utils.PayCode;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class ZFQQWallet extends ZFPay implements IZFPay{
	private Activity mActivity;
	private QQWalletInfo mInfo;
	private IOpenApi mOpenApi;
	
	public ZFQQWallet(Activity activity,QQWalletInfo info){
		mActivity = activity;
		mInfo = info;
		
		mOpenApi = OpenApiFactory.getInstance(mActivity, info.getAppId());
	}
	
	@Override
	public String pay() {
		
		try {
			sendPayBefore();
			// Code 50000 is sent when the handle is null, mobile QQ is not installed, or QQ does
			// not support the pay API.
			if(check()){
				PayApi payApi = mInfo.getPayApi();
				if(payApi.checkParams()){
					mOpenApi.execApi(payApi);
					// Success here means the request was handed to QQ, not that the payment has
					// finished.
					sendPaySuccess("正在打开QQ钱包");
				}
				else{
					sendError(80006, PayCode.ResultStatus.get(80006));
				}
			}
			else {
				sendError(50000, PayCode.ResultStatus.get(50000));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			sendError(99999, PayCode.ResultStatus.get(99999));
		}
		return null;
	}
	

	private boolean check(){
		return mOpenApi!=null && mOpenApi.isMobileQQInstalled()&&mOpenApi.isMobileQQSupportApi("pay");
	}
}
