/*
 * Picks the channel from the compile-time type of the order info, through overloading. Alipay,
 * Payeco and Vsofo orders go to UnavailableChannel with a name and the info, and the activity is
 * not passed to them. WeChat, UP and QQ wallet orders go to their channel classes along with the
 * activity.
 */
package com.dalvario;

import android.app.Activity;

import com.dalvario.alipay.AlipayInfo;
import com.dalvario.listener.IZFPay;
import com.dalvario.listener.Pay;
import com.dalvario.listener.ZFPay;
import com.dalvario.payeco.PayecoInfo;
import com.dalvario.qqwallet.QQWalletInfo;
import com.dalvario.qqwallet.ZFQQWallet;
import com.dalvario.sdk.UnavailableChannel;
import com.dalvario.uppay.UPPayInfo;
import com.dalvario.uppay.ZFUPPay;
import com.dalvario.vsofopay.VsofoPayInfo;
import com.dalvario.wxpay.WXpayInfo;
import com.dalvario.wxpay.ZFWXPay;

/**
 * Starts the pay channel of an order and reports to the listener.
 */
public class Pay2345 {

	public static void pay(AlipayInfo info, Activity activity, Pay listener) {
		start(new UnavailableChannel("alipay", info), listener);
	}

	public static void pay(WXpayInfo info, Activity activity, Pay listener) {
		start(new ZFWXPay(activity, info), listener);
	}

	public static void pay(UPPayInfo info, Activity activity, Pay listener) {
		start(new ZFUPPay(activity, info), listener);
	}

	public static void pay(PayecoInfo info, Activity activity, Pay listener) {
		start(new UnavailableChannel("payeco", info), listener);
	}

	public static void pay(VsofoPayInfo info, Activity activity, Pay listener) {
		start(new UnavailableChannel("vsofo", info), listener);
	}

	public static void pay(QQWalletInfo info, Activity activity, Pay listener) {
		start(new ZFQQWallet(activity, info), listener);
	}

	/**
	 * setPay comes before pay, so reports sent while pay runs reach the listener; the string that
	 * pay returns is dropped.
	 */
	private static <T extends ZFPay & IZFPay> void start(T channel, Pay listener) {
		channel.setPay(listener);
		channel.pay();
	}
}
