/*
 * Installs itself as the process-wide handler for uncaught exceptions. It builds a report from the
 * top activity name plus the stack trace, passes it to an optional callback, stores it once in the
 * tj2345_error preferences under a digest key, then kills the process. registerDefaultHandler or
 * init must run first, because uncaughtException reaches preferences through context. A crash
 * within 60 seconds of the previous one skips reporting and kills the process at once.
 */
package com.pelvivia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivia.service.ICrashHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * UncaughtExcetpion处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;

	/**
	 * Lazy singleton; getInstance is synchronized so concurrent first calls share one instance.
	 */
	private static CrashHandler instance;

	private ICrashHandler crashCallback;

	private CrashHandler() {
	}

	public synchronized static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void registerDefaultHandler(Context cxt) {
		context = cxt;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * The callback is set after the handler is installed, so a crash between the two calls runs
	 * without it.
	 */
	public void init(Context cxt, ICrashHandler crashCallback) {
		registerDefaultHandler(cxt);
		this.crashCallback = crashCallback;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		long nowTime = System.currentTimeMillis();
		// 连续两次crash间隔时间小于60秒,不保存，直接杀进程
		SharedPreferences sp = PrefsUtil.getDefault(context);
		long preStmp = sp.getLong("preErrorStamp", 0);
		// Example: crashes at t and t+45 s take this branch, while one at t+61 s reports again.
		// Because the timestamp is updated in both branches, a steady run of crashes less than 60
		// s apart keeps skipping.
		if (preStmp != 0 && nowTime - preStmp < 1000 * 60) {
			LogUtil.logError("TJStatistics", "< 60s");
			sp.edit().putLong("preErrorStamp", nowTime).commit();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			sp.edit().putLong("preErrorStamp", nowTime).commit();
			String errorTrace = getTopActivityName() + getStackTrace(ex);
			if (this.crashCallback != null) {
				this.crashCallback.uncaughtException(errorTrace);
			}
			saveCrashAndExit(errorTrace);
		}
	}

	// 获取当前接口栈顶页面
	public String getTopActivityName() {
		String curTopActivityName = "";
		if (context == null) {
			return curTopActivityName;
		}
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for only the front task; any exception here yields "api error" instead.
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
			if (info != null && info.size() > 0 && info.get(0) != null
					&& info.get(0).topActivity != null) {
				curTopActivityName = info.get(0).topActivity.toString() + "\n";
			} else {
				curTopActivityName = "no activity\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
			curTopActivityName = "api error\n";
		}

		return curTopActivityName;
	}

	/**
	 * Renders the throwable's full printStackTrace output as a string; null gives an empty string.
	 */
	private String getStackTrace(Throwable throwable) {

		if (throwable == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		pw.close();
		// 报错信息
		LogUtil.logError("TJStatistics", sw.toString());
		return sw.toString();
	}

	/**
	 * Stores one entry per app key under its digest: the key, the trace and the version name
	 * joined by "!@#$!", with "empty" for a missing trace or version. An existing entry is never
	 * overwritten, and an empty key stores nothing.
	 */
	public void saveErrorOnce(Context context, String errorTrace,
			String oriAppKey) {
		if (TextUtils.isEmpty(oriAppKey)) {
			return;
		}

		String key = SignUtil.digest(oriAppKey);
		SharedPreferences sp = PrefsUtil.getByName(context, "tj2345_error");

		if (sp.contains(key)) {
			// 如果已经有错误信息，则不重复写入错误信息
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		String appKey = oriAppKey;
		if (!TextUtils.isEmpty(errorTrace)) {
			appKey += "!@#$!" + errorTrace;
		} else {
			appKey += "!@#$!empty";
		}

		String versionName = null;
		try {
			String packageName = context.getPackageName();
			versionName = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(versionName)) {
			appKey += "!@#$!" + versionName;
		} else {
			appKey += "!@#$!empty";
		}
		editor.putString(key, appKey).commit();
	}

	/**
	 * The stored value is the trace, a literal "empty" field, then the version. A trace whose
	 * digest is already present is not written again.
	 */
	private void saveCrashAndExit(String errorTrace) {
		if (TextUtils.isEmpty(errorTrace)) {
			// 防止重新写入空的错误日志
		} else {
			String key = SignUtil.digest(errorTrace);
			String versionName = null;
			try {
				String packageName = context.getPackageName();
				versionName = context.getPackageManager().getPackageInfo(
						packageName, 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences sp = PrefsUtil.getByName(context, "tj2345_error");
			if (!sp.contains(key)) {
				String app_key = errorTrace + "!@#$!empty";
				if (TextUtils.isEmpty(versionName)) {
					app_key += "!@#$!" + "empty";
				} else {
					app_key += "!@#$!" + versionName;
				}
				sp.edit().putString(key, app_key).commit();
			}
		}
		try {
			// Waits 300 ms, then kills the process whether or not anything was stored.
			Thread.sleep(300);
		} catch (Exception ex) {
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
