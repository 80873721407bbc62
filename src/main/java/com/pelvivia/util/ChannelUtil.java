/*
 * Supplies a distribution channel code from two sources. getMainChannel reads the UMENG_CHANNEL
 * manifest meta-data and keeps it in default preferences under main_channel. readChannelFromApk
 * scans the installed APK's zip entries for a META-INF/channel_ name and keeps the suffix in a
 * static field for the life of the process.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道信息,在添加渠道信息时，请使用zip方式添加
 */
public class ChannelUtil {

	private static String cachedChannel = null;

	/**
	 * 获取渠道码，首次从UMENG_CHANNEL读取后缓存
	 */
	public static String getMainChannel(Context ctx) {
		SharedPreferences sp = PrefsUtil.getDefault(ctx);
		String channel = sp.getString("main_channel", "");
		// When the stored value is empty, the meta-data is read and written again on every call.
		if (TextUtils.isEmpty(channel)) {
			channel = AppMetaUtil.getMetaData(ctx, "UMENG_CHANNEL");
			// commit writes synchronously; apply, available from API 9, writes in the background.
			if (Build.VERSION.SDK_INT <= 8) {
				sp.edit().putString("main_channel", channel).commit();
			} else {
				sp.edit().putString("main_channel", channel).apply();
			}
		}
		return channel;
	}

	/**
	 * 读取channel（打包至zip）
	 */
	public static String readChannelFromApk(Context ctx) {
		// With no context, it returns whatever is cached, which may be null.
		if (ctx == null) {
			return cachedChannel;
		}
		// Example: an entry named META-INF/channel_abc yields "abc". The first matching entry
		// wins, and if none matches the cache stays empty, so the next call scans again.
		if (TextUtils.isEmpty(cachedChannel)) {
			ApplicationInfo appInfo = ctx.getApplicationInfo();
			if (appInfo != null && appInfo.sourceDir != null) {
				ZipFile zipfile = null;
				try {
					zipfile = new ZipFile(appInfo.sourceDir);
					Enumeration<?> entries = zipfile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = ((ZipEntry) entries.nextElement());
						String entryName = entry.getName();
						if (entryName.startsWith("META-INF/channel_")) {
							cachedChannel = entry.getName().substring(
									"META-INF/channel_".length());
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (zipfile != null) {
						try {
							zipfile.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return cachedChannel;
	}

}
