package com.dalvario.utils;

public class PayConstans {
	public static final String PAYECO_NOTIFY = "com.payeco.notify";
	/** Where Payeco order notices go; a setting, so that tests and the start can point it elsewhere. */
	public static String PAYECO_NOTIFY_URL = "https://pay.vendor.example/ecopay/notify_url.php";
	public static final String NOTIFY_SERVER = "com.dalvario.NOTIFY_SERVER";
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
}
