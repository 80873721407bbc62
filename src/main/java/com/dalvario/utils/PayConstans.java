package com.dalvario.utils;

public interface PayConstans {
	String PAYECO_NOTIFY = "com.payeco.notify";
	String PAYECO_NOTIFY_URL = "https://pay.vendor.example/ecopay/notify_url.php";
	String NOTIFY_SERVER = "com.dalvario.NOTIFY_SERVER";
	String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
}
