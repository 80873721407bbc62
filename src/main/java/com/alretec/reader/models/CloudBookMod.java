/*
 * Keeps the cloud shelf book list as one JSON string in shared preferences under "cloud_books",
 * with its last-modified time stored separately as a long.
 */
package com.alretec.reader.models;

import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存云书架的数据
 */
public class CloudBookMod {

	public static CloudBookMod instance = null;

	public static CloudBookMod getInstance() {
		if (instance == null) {
			instance = new CloudBookMod();
		}
		return instance;
	}

	private CloudBookMod() {

	}

	/**
	 * 保存云书架
	 */
	public void saveCloudBooks(List<BaseBook> data) {
		// A null list leaves the stored shelf unchanged; an empty list is saved as "[]".
		if (data != null) {
			Gson gson = new Gson();
			String json = gson.toJson(data);
			MainApplication.getSharePrefer().edit().putString("cloud_books", json).commit();
		}
	}

	/**
	 * 清空云书架
	 */
	public void removeCloudBooks(){
		// Putting null for a key in a SharedPreferences editor removes it, so getCloudBooks then
		// returns an empty list.
		MainApplication.getSharePrefer().edit().putString("cloud_books", null).commit();
	}

	/**
	 * 获取云书架
	 */
	public List<BaseBook> getCloudBooks() {
		// A missing or empty value, or JSON that fails to parse, gives an empty list.
		String json = MainApplication.getSharePrefer().getString("cloud_books", "");
		List<BaseBook> result = new ArrayList<BaseBook>();
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			try {
				result = gson.fromJson(json, new TypeToken<List<BaseBook>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 保存云书架的修改时间
	 */
	public void saveCloudBooksDataTime(long lastModified) {
		MainApplication.getSharePrefer().edit().putLong("cloud_books_modified", lastModified).commit();
	}

	/**
	 * 云书架的修改时间
	 */
	public long getCloudBooksDataTime() {
		// Returns 0 when no time has been saved.
		return MainApplication.getSharePrefer().getLong("cloud_books_modified", 0L);

	}
}
