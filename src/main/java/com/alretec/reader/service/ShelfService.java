/*
 * Runs as an Android service that carries out shelf and download commands, chosen by the integer
 * "task_type" extra of each start intent. It answers callers with system broadcasts that copy the
 * caller's action and carry a "what" code and a list in "obj". Depending on the command, it syncs
 * the user's cloud shelf over HTTP and merges it into the local book stores, downloads and
 * installs an update APK with a progress notification, stops the task manager, or imports local
 * zip books. From onCreate until onDestroy it also listens to local download broadcasts and shows
 * one progress notification per recommended-app download. State shared across calls is the per-app
 * notification map, the current update listener and the updatIng flag that blocks a second update
 * download.
 */
package com.alretec.reader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alretec.reader.LoadingActivity;
import com.alretec.reader.R;
import com.alretec.reader.download.TaskManager;
import com.alretec.reader.activity.AppRecomActivity;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.api.MultiThreadDownloader;
import com.alretec.reader.api.ZipExtractTask;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.encrypt.Md5Util;
import com.alretec.reader.entities.AppRecomEntity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.entities.Tushu;
import com.alretec.reader.entities.response.CloudShelfRespone;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.util.importer.BatchZipImporter;
import com.alretec.reader.util.importer.ImportCallback;
import com.alretec.reader.models.AppRecomMod;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.FreeDownloadMod;
import com.alretec.reader.models.MetaBookInfo;
import com.alretec.reader.models.MetaBookInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alneria.download.DownloadListener;
import com.alneria.download.DownloadTask;
import com.alneria.download.TaskReceiver;
import com.google.gson.Gson;
import com.km.easyhttp.callback.HttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShelfService extends Service {

	public static final String TAG = "ShelfService";
	/**
	 * Returned from onBind, so a bound client can call getService and then invoke this instance's
	 * public methods directly instead of going through start intents.
	 */
	private MyBinder mBinder = new MyBinder();

	public class MyBinder extends Binder{

		public ShelfService getService(){
			return ShelfService.this;
		}
	}

	private NotificationManager mNotificationManager;
	/**
	 * Keyed by the app id parsed from AppRecomEntity.getId(); the same int is the notification id,
	 * so each progress update replaces that app's notification instead of adding another.
	 */
	private HashMap<Integer, Notification> mNotifications;
	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private TaskReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifications = new HashMap<>();
		// Only local broadcasts with this exact action reach the receiver.
		IntentFilter filter = new IntentFilter("com.download2345.bookreader.receiver");
		filter.setPriority(99);
		// Every callback below returns early when the task or its extra is null; the extra is cast
		// to AppRecomEntity.
		mReceiver = new TaskReceiver(new DownloadListener() {

			@Override
			public void onWait(DownloadTask downloadTask) {

			}

			@Override
			public void onUpdateProgress(DownloadTask downloadTask) {
				if (downloadTask == null) {
					return;
				}
				AppRecomEntity appRecom = (AppRecomEntity)downloadTask.getExtra();
				if (appRecom == null) {
					return;
				}
				// The id string becomes the notification id and map key, e.g. "17" gives 17.
				int appId = Integer.valueOf(appRecom.getId());
				// Worked example: 5,242,880 of 10,485,760 bytes gives 0.5, so intProgress is 50.
				float progress = (float)downloadTask.getCurrentSize() / (float)downloadTask.getTotalSize();
				int intProgress = (int)(progress * 100);
				Notification notification;
				// Reuses the notification stored by onStart; when none is stored for this id, one
				// is built here the same way.
				if (mNotifications.containsKey(appId)) {
					notification = mNotifications.get(appId);
				} else {
					Notification.Builder mBuilder = new Notification.Builder(MainApplication.getContext());
					mBuilder.setTicker(getString(R.string.app_name) + "正在下载");
					mBuilder.setWhen(System.currentTimeMillis());
					Intent notificationIntent = new Intent(getApplicationContext(), AppRecomActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
					mBuilder.setContentIntent(contentIntent);
					mBuilder.setSmallIcon(R.drawable.qbxs_launcher);
					// Notification.Builder.build() exists only from API 16, so older devices use
					// getNotification().
					if (Build.VERSION.SDK_INT < 16) {
						notification = mBuilder.getNotification();
					} else {
						notification = mBuilder.build();
					}
					// Plain assignment replaces any flags the builder set; NO_CLEAR plus ONGOING
					// keeps the user from dismissing it while the download runs.
					notification.flags = Notification.FLAG_NO_CLEAR;
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notification.contentView = new RemoteViews(getPackageName(), R.layout.rl_notification_download);
					notification.contentView.setTextViewText(R.id.notify_content, appRecom.getAppName());
					notification.contentView.setViewVisibility(R.id.download_notify_pb_bar, View.VISIBLE);
					mNotifications.put(appId, notification);
				}
				notification.contentView.setTextViewText(R.id.notify_progress, CommonMethod.bytesToMb(downloadTask.getCurrentSize()) + "MB/" + CommonMethod.bytesToMb(downloadTask.getTotalSize()) + "MB");
				notification.contentView.setProgressBar(R.id.download_notify_pb_bar, 100, intProgress, false);
				// Posting with the same appId updates the existing entry in place.
				mNotificationManager.notify(appId, notification);
			}

			@Override
			public void onTaskList(List<DownloadTask> list) {

			}

			// Clears this app's notification and map entry, starts the install, then passes the
			// file name with ".apk" removed to deleteApk, e.g. "/x/foo.apk" gives "foo".
			@Override
			public void onSuccess(DownloadTask downloadTask) {
				if (downloadTask == null) {
					return;
				}
				AppRecomEntity appRecom = (AppRecomEntity)downloadTask.getExtra();
				if (appRecom == null) {
					return;
				}
				int appId = Integer.valueOf(appRecom.getId());
				mNotificationManager.cancel(appId);
				mNotifications.remove(appId);
				CommonMethod.installApk(getApplicationContext(), downloadTask.getFilePath());
				File file = new File(downloadTask.getFilePath());
				String apkName = file.getName().replace(".apk", "");
				AppRecomMod.getInstance().deleteApk(apkName);
			}

			// Builds and stores the notification but does not post it; it first appears on the
			// next progress update.
			@Override
			public void onStart(DownloadTask downloadTask) {
				Logger.debug("dlog", "onStart0");
				if (downloadTask == null) {
					return;
				}
				Logger.debug("dlog", "onStart1");
				AppRecomEntity appRecom = (AppRecomEntity)downloadTask.getExtra();
				if (appRecom == null) {
					return;
				}
				Logger.debug("dlog", "onStart2");
				int appId = Integer.valueOf(appRecom.getId());
				Notification.Builder mBuilder = new Notification.Builder(MainApplication.getContext());
				mBuilder.setTicker(getString(R.string.app_name) + "正在下载");
				mBuilder.setWhen(System.currentTimeMillis());
				Intent notificationIntent = new Intent(getApplicationContext(), AppRecomActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setSmallIcon(R.drawable.qbxs_launcher);
				Notification notification;
				if (Build.VERSION.SDK_INT < 16) {
					notification = mBuilder.getNotification();
				} else {
					notification = mBuilder.build();
				}
				notification.flags = Notification.FLAG_NO_CLEAR;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.contentView = new RemoteViews(getPackageName(), R.layout.rl_notification_download);
				notification.contentView.setTextViewText(R.id.notify_content, appRecom.getAppName());
				notification.contentView.setViewVisibility(R.id.download_notify_pb_bar, View.VISIBLE);
				mNotifications.put(appId, notification);
			}

			// Removes the file name from AppRecomMod, then drops the notification and map entry,
			// so a failed app can start over with a fresh notification.
			@Override
			public void onError(DownloadTask downloadTask, String errorMsg) {
				if (downloadTask == null) {
					return;
				}
				AppRecomEntity appRecom = (AppRecomEntity)downloadTask.getExtra();
				if (appRecom == null) {
					return;
				}
				File file = new File(downloadTask.getFilePath());
				String apkName = file.getName().replace(".apk", "");
				AppRecomMod.getInstance().deleteApk(apkName);
				int appId = Integer.valueOf(appRecom.getId());
				mNotificationManager.cancel(appId);
				mNotifications.remove(appId);
			}

			// Same cleanup as onError, with the notification removed first.
			@Override
			public void onCancel(DownloadTask downloadTask) {
				if (downloadTask == null) {
					return;
				}
				AppRecomEntity appRecom = (AppRecomEntity)downloadTask.getExtra();
				if (appRecom == null) {
					return;
				}
				int appId = Integer.valueOf(appRecom.getId());
				mNotificationManager.cancel(appId);
				mNotifications.remove(appId);
				File file = new File(downloadTask.getFilePath());
				String apkName = file.getName().replace(".apk", "");
				AppRecomMod.getInstance().deleteApk(apkName);
			}
		});
		Logger.debug("service2345", "registerReceiver");
		// Registration comes last, so no callback can run before mNotifications and
		// mNotificationManager are set.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops download broadcasts from reaching a destroyed service.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent does nothing. An intent without "task_type" gets 2014000, which no case
		// matches, so it falls to default.
		if (intent != null) {
			Logger.error("tlog", "extra string :" + intent.getIntExtra("task_type", 123));
			final int taskId = intent.getIntExtra("task_type", 2014000);
			switch (taskId) {
			// Uses sendBroadcastBaseBook because auto-buy results are BaseBook lists rather than
			// ShelfInfo lists.
			case 20160000:
				Logger.debug(TAG, "SERVICE_GET_AUTO_PURCHASE_SHLEF");
				sendBroadcastBaseBook(intent, taskId, BookInfoMod.getInstance().getAutoBuyBooks());
				break;
			// 2014002 and 2014004 both broadcast the current local shelf and differ only in the
			// "what" code echoed back.
			case 2014002:
				Logger.debug(TAG, "SERVICE_GET_USER_SHLEF");
				sendBroadcast(intent, taskId, BookInfoMod.getInstance().getShelfInfos());
				break;
			case 2014003:
				Logger.debug("shelf", "SERVICE_REFRESH_USER_SHLEF--");
				updateUserShelf(intent);
				break;

			case 2014004:
				sendBroadcast(intent, taskId, BookInfoMod.getInstance().getShelfInfos());
				break;

			// Only one update download runs at a time; updatIng is set by the DownloadVersion
			// constructor and cleared when that download ends.
			case 2014007:
				if (!updatIng) {
					String apkUrl = intent.getStringExtra("downurl");
					String filename = intent.getStringExtra("filename");
					String apkMd5 = intent.getStringExtra("md5");
					// The "filesize" extra must be a decimal string, since it is parsed with
					// Long.parseLong.
					long apkSize = Long.parseLong(intent.getStringExtra("filesize"));
					String apkDir = AppConstants.SDCARD_PATH + "/Android/data/com.wtzw.reader/apk/";
					String apkTo = apkDir + filename;
					File a2345Apk = new File(apkTo);
					// Canonical paths resolve ".." and links, so a filename such as "../x.apk"
					// that lands outside apkDir ends this case without downloading.
					if (!isInsideFolder(new File(apkDir), a2345Apk)) {
						break;
					}

					// An existing file is installed only when both its length and its MD5 match
					// the extras; otherwise it is deleted and downloaded again.
					if (a2345Apk.exists() && apkSize == a2345Apk.length() && Md5Util.fileMd5(a2345Apk).equals(apkMd5)) {
						CommonMethod.installApk(getApplicationContext(), apkTo);
					} else {
						if (a2345Apk.exists()) {
							a2345Apk.delete();
						}

						// Creating the listener sets updatIng and posts notification 0 before the
						// download starts.
						downloadVersion = new DownloadVersion(filename);
						new MultiThreadDownloader(apkUrl, apkTo, false, 1, downloadVersion).start();
					}
				} else {
					ToastUtil.show("版本已经在更新中");
				}
				break;
			// cancelAll removes every notification this app posted, including recommended-app
			// progress entries, and then the update lock is released.
			case 2014011:
				if (null != downloadVersion) {
					downloadVersion.cleanNotifi();
				}
				updatIng = false;
				break;
			// Passing taskId makes the handler send a 20140014 broadcast with a null list when it
			// finishes.
			case 20140014: {
				BookApi.syncBookShelf(new AutoUpdateHandler(intent, taskId));
				break;
			}
			case 2014016: {
				TaskManager.getInstance().stop();
				break;
			}
			case 2014015: {
				importBook(intent, taskId);
				break;
			}
			default:
				break;
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless start intents are still pending.
		return START_NOT_STICKY;
	}

	/** 同步书架 **/
	public void updateUserShelf(final Intent intent) {
		// With no cached meta info or a status other than 1, the cloud sync path runs; with status
		// 1, the cached lists are merged locally.
		MetaBookInfo shefInfo = MetaBookInfoMod.getInstance().getMetaBookInfo();
		if (shefInfo == null || shefInfo.getStatus() != 1) {
			int passId = CommonMethod.getPassid();
			// A passId of 0 skips network sync and just returns the local shelf with code 2014004.
			if (passId == 0) {
				sendBroadcast(intent, 2014004, BookInfoMod.getInstance().getShelfInfos());
			} else {
				if (CommonMethod.getAutoRegisterValue() == 1) {
					SharedPreferences sharePrefer = MainApplication.getSharePrefer();
					// The key is per user, e.g. passId 42 gives "42_is_sync_user_shelf". It
					// defaults to true, so a user is synced until a sync clears the flag.
					if (sharePrefer != null && sharePrefer.getBoolean(passId + "_is_sync_user_shelf", true)) {
						// The intent constructor sets isRefreshShelf, so the handler broadcasts
						// 2014003 after merging; the no-argument form broadcasts nothing.
						if (intent != null) {
							BookApi.syncBookShelf(new AutoUpdateHandler(intent));
						} else {
							BookApi.syncBookShelf(new AutoUpdateHandler());
						}
					} else {
						sendBroadcast(intent, 2014004, BookInfoMod.getInstance().getShelfInfos());
					}
				} else {
					sendBroadcast(intent, 2014004, BookInfoMod.getInstance().getShelfInfos());
				}
			}
			return;
		}
		ArrayList<BaseBook> shelfData = shefInfo.getData().getYc();
		if (shelfData != null && shelfData.size() > 0) {
			for (int i = 0; i < shelfData.size(); i++) {
				BaseBook book = shelfData.get(i);
				if (book != null) {
					// Books from the "yc" list are stored with type "0"; the handler's "dm" list
					// uses "4".
					book.setBookType("0");
				}
			}
			BookInfoMod.getInstance().addBookToShelf(shelfData);
		}
		// Only a shelf of exactly one book hands that book's id to FreeDownloadMod and starts its
		// auto run.
		if (shelfData != null && shelfData.size() == 1 && shelfData.get(0) != null) {
			FreeDownloadMod.getInstance().setFreeBookId(shelfData.get(0).getId());
			FreeDownloadMod.getInstance().startAutoRunning();
		}
		ArrayList<Tushu> shelfTuShuData = shefInfo.getData().getTs();
		if (shelfTuShuData != null && shelfTuShuData.size()>0) {
			TushuInfoMod.getInstance().saveTushus2DB(shelfTuShuData);
		}
		sendBroadcast(intent, 2014003, BookInfoMod.getInstance().getShelfInfos());
		// Clearing the flag makes later calls for this passId skip the network sync; commit writes
		// synchronously.
		MainApplication.getSharePrefer().edit().putBoolean(CommonMethod.getPassid() + "_is_sync_user_shelf", false).commit();
	}

	/**
	 * 仅输出要下载的书籍ID
	 */
	public void downloadBookCategory(Context context, BaseBook baseBook) {
		if (baseBook == null) {
			return;
		}
		if (context == null) {
			return;
		}
		Logger.error(TAG, "下载书籍bookID：" + baseBook.getId());
	}

	/**
	 * Logs each entry with its index, then passes it to the single-book overload.
	 */
	public void downloadBookCategory(Context context, List<BaseBook> baseBook) {
		if (context == null) {
			return;
		}
		if (baseBook == null || baseBook.size() == 0) {
			return;

		}
		for (int i = 0; i < baseBook.size(); i++) {
			BaseBook book = baseBook.get(i);
			Logger.debug(TAG, "downloadBookCategory:" + i + "book:" + book.toString());
			downloadBookCategory(context, book);
		}

	}

	/**
	 * Gives the zip and folder names used by extractorTask; it is read when message 200 arrives.
	 */
	private int mBookId;
	/**
	 * Kept so command 2014011 can clear the update notification.
	 */
	private DownloadVersion downloadVersion;
	private boolean updatIng = false;

	/**
	 * Receives the update download's events and drives notification id 0, cutting down redraws by
	 * skipping small progress steps.
	 */
	class DownloadVersion implements com.alretec.reader.api.DownloadListener {
		private String mFilename;
		private NotificationManager mNotificationManager;
		private Notification mNotification;
		private long mFileSize;
		/**
		 * Last percent posted; onDownloadIng compares each new value against it.
		 */
		private int progressPre=0;
		DownloadVersion(String filename) {
			mFilename = filename;
			updatIng = true;
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder mBuilder = new Notification.Builder(MainApplication.getContext());
			mBuilder.setTicker(getString(R.string.app_name) + "正在更新");
			mBuilder.setWhen(System.currentTimeMillis());
			Intent notificationIntent = new Intent(getApplicationContext(), LoadingActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setSmallIcon(R.drawable.qbxs_launcher);

			if (Build.VERSION.SDK_INT < 16) {
				mNotification = mBuilder.getNotification();
			} else {
				mNotification = mBuilder.build();
			}
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotification.contentView = new RemoteViews(getPackageName(), R.layout.rl_notification_download);
			mNotification.contentView.setTextViewText(R.id.notify_content, filename);
			mNotification.contentView.setViewVisibility(R.id.download_notify_pb_bar, View.VISIBLE);
			mNotificationManager.notify(0, mNotification);
		}

		public void cleanNotifi() {
			// NotificationManager.cancelAll removes all of this app's notifications, not only id
			// 0.
			mNotificationManager.cancelAll();
		}

		@Override
		public void onDownloadBefore(long filePoint, long fileSize) {
			// Stores the total size that onDownloadIng divides by, so this event must come first;
			// filePoint is not used.
			mFileSize = fileSize;
		}

		@Override
		public void onDownloadIng(long refreshCount) {
			// Example: 3,000,000 of 10,000,000 bytes gives 30. With progressPre at 30, values 31
			// and 32 are skipped and 33 is posted, since the gap must exceed 2.
			int progress = (int) (refreshCount / (float) mFileSize * 100);
			if(progress-progressPre>2){
				progressPre=progress;
				mNotification.contentView.setTextViewText(R.id.notify_progress, CommonMethod.bytesToMb(refreshCount) + "MB/" + CommonMethod.bytesToMb(mFileSize) + "MB");
				mNotification.contentView.setProgressBar(R.id.download_notify_pb_bar, 100, progress, false);
				mNotificationManager.notify(0, mNotification);
			}
		}

		@Override
		public void onDownloadFinish(String saveFilePathName) {
			// Shows the finished text, starts the install, releases the lock, then cancelAll
			// removes the notification just updated.
			mNotification.contentView.setViewVisibility(R.id.download_notify_pb_bar, View.GONE);
			mNotification.contentView.setTextViewText(R.id.notify_progress, "下载完成！");
			mNotificationManager.notify(0, mNotification);
			CommonMethod.installApk(getApplicationContext(), saveFilePathName);
			updatIng = false;
			mNotificationManager.cancelAll();
		}

		@Override
		public void onDownloadError() {
			downloadErr();
		}

		@Override
		public void onDownloadCancel() {
			downloadErr();
		}

		@Override
		public void onDownloadInrupter() {
			downloadErr();
		}

		/**
		 * Error, cancel and interrupt all end here: the partial file at the path onStartCommand
		 * built is deleted and the lock is released.
		 */
		private void downloadErr() {
			String apkTo = AppConstants.SDCARD_PATH + "/Android/data/com.wtzw.reader/apk/" + mFilename;
			File a2345Apk = new File(apkTo);
			if (a2345Apk.exists()) {
				a2345Apk.delete();
			}
			// Assigning AUTO_CANCEL also drops NO_CLEAR and ONGOING, so the user can dismiss the
			// error notification.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.contentView.setViewVisibility(R.id.download_notify_pb_bar, View.GONE);
			mNotification.contentView.setTextViewText(R.id.notify_progress, "下载超时！");
			mNotificationManager.notify(0, mNotification);
			updatIng = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The separator is appended so "/a/apk2/x" does not count as inside "/a/apk", and the folder
	 * itself is not inside. An IOException while resolving paths returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 解压
	 */
	private void extractorTask() {
		// Extracts <sdcard>/wtzwReader/file/<mBookId>.zip into a sibling folder of the same name;
		// ZipExtractTask is given mHandler.
		String sdcardPath = AppConstants.SDCARD_PATH+"/wtzwReader/file/";
		ZipExtractTask task = new ZipExtractTask(sdcardPath + mBookId + ".zip", sdcardPath +mBookId, true, mHandler);
		task.execute();
	}

	/**
	 * A Handler made without a Looper binds to the thread that creates the service, which is the
	 * main thread, so the toast and task start run there. Message 200 starts extraction; 300 shows
	 * the shelf toast.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					extractorTask();
					break;
				case 300:
					ToastUtil.showShort("已加入到书架");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 书架同步回调
	 */
	private class AutoUpdateHandler extends HttpResponseHandler {

		boolean isRefreshShelf = false;
		Intent intent;
		int taskType;

		public AutoUpdateHandler() {
			isRefreshShelf = false;
			intent = null;
			Logger.debug("shelf", "isRefreshShelf:" + isRefreshShelf);
		}

		public AutoUpdateHandler(Intent intent) {
			isRefreshShelf = true;
			this.intent = intent;
			Logger.debug("shelf", isRefreshShelf + "isRefresh");
		}
		public AutoUpdateHandler(Intent intent,int taskType) {
			isRefreshShelf = true;
			this.intent = intent;
			this.taskType = taskType;
		}

		/**
		 * A failed request sends no broadcast and does not call stopSelf.
		 */
		@Override
		public void onFailure(Throwable e, String errorMsg) {
		}

		@Override
		public void onSuccess(final String content) {
			Logger.debug(TAG, "AutoUpdateHandler" + "  content:" + content);
			// Returning before the try block also skips stopSelf.
			if (TextUtils.isEmpty(content)) {
				return;
			}
			try {

				JSONObject json = new JSONObject(content);
				// Status 1 clears the per-user sync flag. Data equal to "" shows only a toast; any
				// other data is parsed on a background thread.
				if (json.getInt("status") == 1) {
					MainApplication.getSharePrefer().edit().putBoolean(CommonMethod.getPassid() + "_is_sync_user_shelf", false).commit();
					if (json.get("data").equals("")) {
						ToastUtil.show("同步成功");
					} else {
						final Gson gson = MainApplication.getGson();
						// The finally block still runs on the return below, so stopSelf is
						// requested as soon as the work is handed off.
						ThreadUtil.runInBackground(new Runnable() {
							@Override
							public void run() {
								try {
									//解析书架书籍
									ArrayList<BaseBook> shelfData = gson.fromJson(content, CloudShelfRespone.class).getData().getYc();
									if (shelfData != null && shelfData.size()>=0) {
										// Maps each book id to its statistics string and skips
										// empty ones; it is applied before the books are added.
										JSONObject bookStatisticsJson = new JSONObject();
										for (int i = 0; i < shelfData.size(); i++) {
											BaseBook book = shelfData.get(i);
											if (book != null) {
												book.setBookType("0");
												String statics = book.getStatistics();
												if (!TextUtils.isEmpty(statics)) {
													bookStatisticsJson.put(String.valueOf(book.getId()), statics);
												}
											}

										}
										//更新bookStatistics
										BookInfoMod.getInstance().updateBookStatistics(bookStatisticsJson);
										BookInfoMod.getInstance().addBookToShelf(shelfData);
									}

									//解析书屋书籍
									ArrayList<Tushu> tushu=gson.fromJson(content, CloudShelfRespone.class).getData().getTs();
									// Only a non-empty list is written to the database.
									if (tushu != null && tushu.size() > 0) {
										TushuInfoMod.getInstance().saveTushus2DB(tushu);
									}

									//解析短篇
									ArrayList<BaseBook> shelfDmData = gson.fromJson(content, CloudShelfRespone.class).getData().getDm();
									if (shelfDmData != null&&shelfDmData.size()>=0) {
										for(int i=0;i<shelfDmData.size();i++){
											BaseBook book = shelfDmData.get(i);
											if(book!=null){
												// Books from "dm" are stored with type "4", the "yc"
												// ones with "0".
												book.setBookType("4");
											}
										}
										BookInfoMod.getInstance().addBookToShelf(shelfDmData);
									}
									// Only handlers built with an intent broadcast the refreshed
									// shelf.
									if( isRefreshShelf&&intent!=null) {
										Logger.debug("shelf", "通知书架刷新");
										sendBroadcast(intent, 2014003, BookInfoMod.getInstance().getShelfInfos());
									}
									// Sends the completion signal with a null list; the non-1
									// status branch below sends the same signal.
									if(taskType==20140014){
										sendBroadcast(intent, taskType, null);
									}

								} catch (Exception e) {
									// A parse or store failure is only printed, so neither
									// broadcast above is sent.
									e.printStackTrace();
								}
							}
						});
						return;
					}

				}else{
					if(taskType==20140014){
						sendBroadcast(intent, taskType, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// stopSelf without an id stops the service regardless of other commands still in
				// progress.
				stopSelf();
			}


		}
	}

	/**
	 * 发送广播，获取自动购买书籍
	 */
	private void sendBroadcastBaseBook(Intent intent, int what, List<BaseBook> booList) {
		// With a null intent there is no reply. Otherwise the reply copies only the action, and
		// any receiver registered for that action gets the "what" code and list.
		if (intent == null) {
			return;
		}
		Intent sIntent = new Intent();
		if (!StringUtils.isEmpty(intent.getAction())) {
			sIntent.setAction(intent.getAction());
		}
		sIntent.putExtra("what", what);
		// The list must be Serializable at runtime to fit in the extra; a null list is sent as a
		// null "obj".
		sIntent.putExtra("obj", (Serializable) booList);
		sendBroadcast(sIntent);
	}

	/**
	 * Same reply format as sendBroadcastBaseBook, for ShelfInfo lists.
	 */
	private void sendBroadcast(Intent intent, int what, List<ShelfInfo> bookInfos) {
		if (intent == null) {
			return;
		}
		Intent sIntent = new Intent();
		if (!StringUtils.isEmpty(intent.getAction())) {
			sIntent.setAction(intent.getAction());
		}
		sIntent.putExtra("what", what);
		sIntent.putExtra("obj", (Serializable) bookInfos);
		sendBroadcast(sIntent);
	}

	/**
	 * 导入本地书籍
	 */
	private void importBook(final Intent intent ,int taskId){
		// Both start and each success send 2014020 with the current shelf, finishing everything
		// sends 2014004, and errors are only logged.
		final BatchZipImporter batchZipImporter=new BatchZipImporter(getApplicationContext(), new ImportCallback() {

			@Override
			public void success() {
				sendBroadcast(intent, 2014020, BookInfoMod.getInstance().getShelfInfos());
			}
			@Override
			public void start() {
				sendBroadcast(intent, 2014020, BookInfoMod.getInstance().getShelfInfos());
			}

			@Override
			public void finish(boolean allFinish) {
				if(allFinish){
					Logger.debug(TAG, "导入完成");
					sendBroadcast(intent, 2014004, BookInfoMod.getInstance().getShelfInfos());
				}
			}
			@Override
			public void error(String errMsg) {
				Logger.debug(TAG, errMsg);
			}
		});

		//手动指定导入路径
		batchZipImporter.importZipsFrom(AppConstants.SDCARD_PATH+"/wtzwReader/file/zs/");
	}

}
