/*
 * Keeps a running weight per book tag, raised each time the user opens a chapter or buys chapters,
 * and sends the tally to the server. updataTagCountById and updateTagCountByBook post work to the
 * main thread, find the book's comma-separated tags (from the book or the database), and
 * updateTagCount adds the action weight to every tag before writing the whole tally to shared
 * preferences. pushTagCount is gated by two timers: it moves the tally into a pending copy, merged
 * with any earlier unsent copy, clears the live tally, and sends it. A push that the server
 * accepts drops the pending copy, records the success time and reloads the action weights.
 * mTagCount is shared between updates and pushes under a lock on the singleton.
 */
package com.alretec.reader.models;

import android.content.Context;
import android.os.Handler;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.util.Logger;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.callback.ResponseCallback;
import com.km.easyhttp.params.RequestParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录最喜欢的标签
 */
public class BookTagManager {
	private static final String TAG = "BookTagManager";

	/**
	 * Shared-preference keys: the live tally, the pending copy awaiting a successful push, the
	 * time of the last push attempt and the time of the last accepted push.
	 */
	private final static String TAG_COUNT_VALUE = "tag_count_value";
	private final static String PUSHING_TAG_COUNT_VALUE = "pushing_tag_count_value";
	private final static String PUSHING_TAG_COUNT_TIME = "pushing_tag_count_time";
	private final static String PUSHING_TAG_COUNT_SUCCESS_TIME = "pushing_tag_count_success_time";
	/**
	 * Measured against PUSHING_TAG_COUNT_TIME, which is stamped on every attempt whether or not it
	 * succeeds, so this limits attempts to one per 20 s.
	 */
	private final static long PUSHING_TAG_COUNT_TIME_INTERVAL = 20000;// 发送标签数据到服务器的定时器间隔
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, measured against PUSHING_TAG_COUNT_SUCCESS_TIME.
	 */
	private final static long PUSHING_TAG_COUNT_TIME_SUCCESS_INTERVAL = 24 * 60 * 60 * 1000;//发送标签数据成功1次后 ,  24小时后再次拉取权重

	public enum TagUpdateType {
		OPEN_CHAPTER, BUY_CHAPTER
	};

	private static BookTagManager instance = null;
	private HashMapInner<String, String> mTagCount = new HashMapInner<String, String>();
	/**
	 * updateTagCount adds index 0 per chapter open and index 1 times the chapter count per
	 * purchase; getWeightValueFromNet overwrites up to the first three entries.
	 */
	private int[] mWeight = new int[] { 10, 20, 0 };// 各个动作对应的权重（默认值，可由服务器更新）
	private boolean mIsDebug = MainApplication.isDebug;
	private Context mContext = null;

	/**
	 * Serializes as "key,value;key,value", the format parseString and MergeHashMapData read back;
	 * keys must hold no ',' or ';' to parse back unchanged, and HashMap order makes entry order
	 * unspecified, e.g. {a=10, b=20} may give "a,10;b,20" or "b,20;a,10".
	 */
	class HashMapInner<K, V> extends HashMap {
		@Override
		public String toString() {

			Iterator it = keySet().iterator();
			StringBuffer sb = new StringBuffer();

			while (it.hasNext()) {
				Object key = it.next();
				Object value = get(key);
				sb = sb.append(key.toString() + "," + value.toString());

				if (it.hasNext()) {
					sb.append(";");
				}

			}

			String result = new String(sb);
			return result;
		}

	}

	/**
	 * Runs once through getInstance; loads the saved tally before any update can change it.
	 */
	private BookTagManager() {
		mContext = MainApplication.getContext();
		init();
	}

	public static BookTagManager getInstance() {
		if (instance == null) {
			instance = new BookTagManager();
		}
		return instance;
	}

	/**
	 *  标签初始化
	 */
	private void init() {
		// Restores the tally written by updateTagCount so counts survive a restart.
		String tagCountValue = MainApplication.getSharePrefer().getString(TAG_COUNT_VALUE, null);
		if (tagCountValue != null) {
			mTagCount = parseString(tagCountValue);
		}

		// A stored 0 means no success time yet (first run): stamping now makes the first push wait
		// a full 24 h, and the weights are fetched once up front.
		if (MainApplication.getSharePrefer().getLong(PUSHING_TAG_COUNT_SUCCESS_TIME, 0) == 0) {
			MainApplication.getSharePrefer().edit().putLong(PUSHING_TAG_COUNT_SUCCESS_TIME, System.currentTimeMillis()).commit();
			getWeightValueFromNet();
		}
	}

	/**
	 * 更新标签权重
	 */
	public void updataTagCountById(final int bookId, final String bookType, final TagUpdateType type, final int chapterNum) {
		// Books with a null type or type "1" are not counted, and nothing is posted for them.
		if (bookType == null || bookType.equals("1")) {
			return;
		}
		// 获取到标签前，在handle中 主线程里面执行一次
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String bookTag = getBookTagFromDB(bookId, bookType);
				if (mIsDebug) {
					Logger.debug(TAG, "bookTag:" + bookTag);
				}
				// chapterNum is only used for BUY_CHAPTER.
				updateTagCount(bookTag, type, chapterNum);
			}
		});
	}

	public void updateTagCountByBook(final BaseBook book, final TagUpdateType type) {
		if (book == null || book.getBookType() == null || book.getBookType().equals("1")) {
			return;
		}
		new Handler(mContext.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// 为空就从数据库里面取(标签有可能是空的)
				String bookTag = book.getPtag();
				if (bookTag == null || bookTag.isEmpty()) {
					// A book object may carry no tag, so the stored tag for its id and type is
					// used instead.
					bookTag = getBookTagFromDB(book.getId(), book.getBookType());
				}
				if (mIsDebug) {
					Logger.debug(TAG, "bookTag:" + bookTag);
				}
				// Counts as one chapter, so a purchase here adds mWeight[1] once per tag.
				updateTagCount(bookTag, type, 1);
			}
		});
	}

	/**
	 * Adds the action weight to every tag in the string. Example with default weights: tags "a,b"
	 * and OPEN_CHAPTER give a and b 10 more each; BUY_CHAPTER with chapterNum 3 gives each 20 * 3
	 * = 60 more. A null or empty tag string changes nothing.
	 */
	private void updateTagCount(String bookTag, TagUpdateType type, int chapterNum) {
		if (bookTag == null || bookTag.isEmpty()) {
			return;
		}
		String[] bookTags = bookTag.split(",");
		// Same lock as the snapshot-and-clear in pushTagCount, so an update lands either wholly
		// before or wholly after a push takes its copy.
		synchronized (instance) {

			if (mIsDebug) {
				Logger.debug(TAG, "BookTag\u66f4\u65b0\u524d\u6743\u91cd:" + mTagCount.toString());
			}

			// 更新各个标签的权重
			for (int i = 0; i < bookTags.length; i++) {
				// 获取原始权重
				String curWeightString = (String) mTagCount.get(bookTags[i]);
				// 计算更新后权重
				int curWeight = 0;
				if (curWeightString != null) {
					// Tags not seen before start at 0.
					curWeight = Integer.parseInt(curWeightString);
				}
				switch (type) {
				case OPEN_CHAPTER:
					curWeight += mWeight[0];

					break;

				case BUY_CHAPTER:
					curWeight += mWeight[1]*chapterNum;

					break;
				}

				// 保存更新后权重值
				mTagCount.put(bookTags[i], Integer.toString(curWeight));

			}

			if (mIsDebug) {
				Logger.debug(TAG, "BookTag\u66f4\u65b0\u540e\u6743\u91cd:" + mTagCount.toString());
			}

			// The whole tally is rewritten with commit on every update, so the stored copy always
			// matches mTagCount.
			MainApplication.getSharePrefer().edit().putString(TAG_COUNT_VALUE, mTagCount.toString()).commit();
		}
	}

	public void pushTagCount() {
		// Nothing to send when the live tally is empty, even if an older pending copy remains.
		if (mTagCount.size() == 0) {
			return;
		}

		// With no attempt time stored the default 0 makes the difference huge, so the first check
		// passes.
		if(System.currentTimeMillis() - MainApplication.getSharePrefer().getLong(PUSHING_TAG_COUNT_TIME, 0) >= PUSHING_TAG_COUNT_TIME_INTERVAL){
			// Allows at most one accepted push per 24 h; init stamps this time on first run.
			if(System.currentTimeMillis() - MainApplication.getSharePrefer().getLong(PUSHING_TAG_COUNT_SUCCESS_TIME, 0) >= PUSHING_TAG_COUNT_TIME_SUCCESS_INTERVAL){
				// A Handler built with no Looper argument uses the calling thread's Looper, so
				// this must be called on a thread that has one.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						String tagCount = null;
						synchronized (instance) {
							tagCount = mTagCount.toString();
							// 已有未发送成功的数据时，与当前数据合并
							String pendingTagCount = MainApplication.getSharePrefer().getString(PUSHING_TAG_COUNT_VALUE, null);
							if (pendingTagCount != null) {
								// Merging sums weights of tags present in both copies, so counts
								// from a failed push are kept.
								tagCount = MergeHashMapData(pendingTagCount, tagCount);
							}
							// The pending copy is saved before the live tally is cleared, so a
							// crash or failed request does not lose counts.
							MainApplication.getSharePrefer().edit().putString(PUSHING_TAG_COUNT_VALUE, tagCount).commit();

							// Counts are cleared before the request is sent; the pending copy
							// keeps them until a push succeeds.
							mTagCount.clear();

							// The saved tally is removed as well, or init would reload counts that
							// now live in the pending copy.
							MainApplication.getSharePrefer().edit().remove(TAG_COUNT_VALUE).commit();
						}

						MainApplication.getSharePrefer().edit().putLong(PUSHING_TAG_COUNT_TIME, System.currentTimeMillis()).commit();

						// Sent outside the lock so updates are not held up by the network call.
						pushTagCountAync(tagCount);
					}
				});
			}
			
		}
	}

	/**
	 * 根据id和类型查找原始标签
	 */
	private String getBookTagFromDB(int id, String bookType) {
		if (mIsDebug) {
			Logger.debug(TAG, "bookid:" + id + "   bookType:" + bookType);
		}
		// May return null or an empty string; updateTagCount then does nothing.
		return BookInfoMod.getInstance().searchTagbyBookid(id, bookType);
	}

	/**
	 * Only a response with status 1 clears the pending copy; a failure, a bad response or a parse
	 * error keeps it, so the next push merges it in.
	 */
	private void pushTagCountAync(String data) {

		if (mIsDebug) {
			Logger.debug(TAG, "\u53d1\u9001\u7684\u6807\u7b7e\u6743\u91cd:" + data);
		}

		String url = ApiParamUtils.buildActionUrl("preference", "ajaxUpdateTag");

		try {
			EasyHttp.request(url, ApiParamUtils.buildPtagRequest(data), new JsonObjectCallback() {
				@Override
				public void onSuccess(JSONObject object) {
					if (object != null) {
						Gson gson = new Gson();
						BaseResponse response = null;
						try {
							response = gson.fromJson(object.toString(), BaseResponse.class);
							if (response.getStatus() == 1) {
								if (mIsDebug) {
									Logger.verbose(TAG, "\u6807\u7b7e\u53d1\u9001\u6210\u529f");
								}
								// Cleared only here, after the server accepted the data.
								MainApplication.getSharePrefer().edit().remove(PUSHING_TAG_COUNT_VALUE).commit();
								MainApplication.getSharePrefer().edit().putLong(PUSHING_TAG_COUNT_SUCCESS_TIME, System.currentTimeMillis())
										.commit();
								// Weights are refreshed only after an accepted push, besides the
								// first-run fetch in init.
								getWeightValueFromNet();
							}
						} catch (Exception e) {

						}
					}
				}

				@Override
				public void onFailure(Throwable paThrowable, String message) {
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 从网络拉取权重值
	 */
	private void getWeightValueFromNet() {
		// Expects a response like {"status":"1","data":["5","15"]}; entries are copied in order
		// into mWeight, so that example gives {5, 15, 0}. A short array keeps the old values past
		// its end, and a bad entry stops copying and keeps the entries already set.
		String url = ApiParamUtils.buildActionUrl("preference", "getScore");
		try {
			EasyHttp.request(url, (RequestParams) null, (ResponseCallback) new JsonObjectCallback() {

				@Override
				public void onSuccess(JSONObject object) {
					try {
						if (object != null) {
							// status is read as a string here, while the push response compares it
							// as an int.
							if (object.getString("status").equals("1")) {
								JSONArray array = object.getJSONArray("data");
								for(int i=0;i<array.length() && i<3;i++){
									mWeight[i] = Integer.parseInt(array.getString(i));
									if(mIsDebug){
										Logger.debug(TAG, "\u62c9\u53d6\u6743\u91cd\u503c\uff1a" + "index[" + i + "]:" + mWeight[i]);
									}
								}
							}
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onFailure(Throwable paThrowable, String message) {

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums two serialized tallies per tag. Example: pending "a,10;b,5" and current "a,20;c,30"
	 * give a 30, b 5, c 30. Entries with no comma are skipped; a non-numeric weight for a shared
	 * tag throws NumberFormatException.
	 */
	private String MergeHashMapData(String pendingTagCount, String tagCount) {


		if (mIsDebug) {
			Logger.debug(TAG, "MergeHashMapData before:" + pendingTagCount + " " + tagCount);
		}

		HashMapInner<String, String> result = new HashMapInner<String, String>();
		String[] pendingEntries = pendingTagCount.split(";");
		String[] entries = tagCount.split(";");

		for (int i = 0; i < pendingEntries.length; i++) {
			String[] data = pendingEntries[i].split(",");
			if (data.length >= 2) {
				result.put(data[0], data[1]);
			}
		}

		for (int i = 0; i < entries.length; i++) {
			String[] data = entries[i].split(",");
			if (data.length >= 2) {
				String weight = (String) result.get(data[0]);// 查找相同的标签进行权重的叠加
				if (weight != null) {
					int newWeight = Integer.parseInt(weight) + Integer.parseInt(data[1]);
					result.put(data[0], Integer.toString(newWeight));
				} else {
					result.put(data[0], data[1]);
				}
			}
		}

		if (result == null) {
			return null;
		} else {
			if (mIsDebug) {
				Logger.debug(TAG, "MergeHashMapData after:" + result.toString());
			}

			return result.toString();
		}
	}

	/**
	 * Parses "tag,weight;..." into a map; entries with no comma are skipped and fields after the
	 * second are ignored, so an empty string yields an empty map.
	 */
	private HashMapInner<String, String> parseString(String tagCount) {
		if (mIsDebug) {
			Logger.debug(TAG, "parseString before:" + tagCount);
		}

		HashMapInner<String, String> result = new HashMapInner<String, String>();

		String[] entries = tagCount.split(";");
		for (int i = 0; i < entries.length; i++) {
			String[] data = entries[i].split(",");
			if (data.length >= 2) {
				result.put(data[0], data[1]);
			}
		}

		if (mIsDebug) {
			Logger.debug(TAG, "parseString after:" + result.toString());
		}
		return result;
	}

}
