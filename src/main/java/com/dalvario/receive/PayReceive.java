/*
 * Keeps a queue of payment notices in the default SharedPreferences and posts them to the Payeco
 * notify URL. A NOTIFY_SERVER broadcast appends its notify_param to the queue. Both that broadcast
 * and a connectivity change call notifyServer, which sends the queued entries on a background
 * thread and removes each one the server accepts. Entries that are not accepted stay stored for a
 * later trigger.
 */
package com.dalvario.receive;

import static com.dalvario.utils.PayConstans.CONNECTIVITY_CHANGE;
import static com.dalvario.utils.PayConstans.NOTIFY_SERVER;
import static com.dalvario.utils.PayConstans.PAYECO_NOTIFY_URL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalvario.utils.PayHttpRequestUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayReceive extends BroadcastReceiver {
	/**
	 * Set on the first notifyServer call and never cleared here, so later calls on the same
	 * receiver instance send nothing.
	 */
	private boolean is_notify = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(CONNECTIVITY_CHANGE)) {
					notifyServer(context);
				} else if (action.equals(NOTIFY_SERVER)) {
					String notify_param = intent.getStringExtra("notify_param");

					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(context);
					Editor editor = sharedPreferences.edit();
					String order = sharedPreferences.getString("orders", "");

					// pending orders are stored as one string separated by "###"
					editor.putString("orders", order + notify_param + "###")
							.commit();

					// commit() writes synchronously, so the new entry is already stored when
					// notifyServer reads the queue.
					notifyServer(context);
				}
			}
		}
	}

	private void notifyServer(final Context context) {
		if (!is_notify) {
			is_notify = true;

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			final Editor editor = sharedPreferences.edit();
			final String orders = sharedPreferences.getString("orders", "");
			if (!TextUtils.isEmpty(orders)) {
				System.out.println("order1:" + orders);
				// The thread works on the snapshot read above. For example, "{a}###{b}###" splits
				// into two entries, and if only the first is accepted the stored value becomes
				// "{b}###".
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String[] orderArray = orders.split("###");
							System.out.println("orderArray:" + orderArray);
							String orderSave = orders;
							for (String orderInfo : orderArray) {
								if(!TextUtils.isEmpty(orderInfo)){
									System.out.println("orderInfo:" + orderInfo);
									// Each entry must be a JSON object whose keys and string
									// values become the POST form fields. A parse or network error
									// ends the loop in the catch blocks and leaves the remaining
									// entries stored.
									JSONObject jsonObject = new JSONObject(orderInfo);
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									Iterator<String> keys = jsonObject.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										String value = jsonObject.getString(key);
										params.add(new BasicNameValuePair(key, value));
									}
									String result = PayHttpRequestUtil
											.getInstace().sentHttpsPostRequestReturnString(
													PAYECO_NOTIFY_URL,params);
									// an empty response means the server accepted the order
									if ("".equals(result)) {
										// Re-reads the stored queue instead of using the snapshot,
										// so entries appended in the meantime are kept.
										orderSave = sharedPreferences.getString("orders", "").replace(orderInfo + "###", "");
										editor.putString("orders", orderSave).commit();
									}
									// Waits two seconds after each post, whatever the result.
									Thread.sleep(2000);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
}
