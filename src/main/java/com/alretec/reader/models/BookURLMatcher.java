/*
 * Classifies a web or app link as a novel detail page, a printed-book detail page, a custom
 * "reader" scheme link or no match, and reports the id it carries. match(Uri) first checks
 * query-string links with a c and id parameter, then matches the path against patterns registered
 * for three hosts in init, and only when both fail looks at the scheme.
 */
package com.alretec.reader.models;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 识别一个URI是否是Book的URI，并返回匹配结果；
 */
public class BookURLMatcher {

	/**
	 * Values of MatchResult.match_result; the two detail codes are also the codes registered with
	 * the UriMatcher.
	 */
	public static final int MATCH_BOOK_DETAIL = 1;
	public static final int MATCH_TUSHU_DETAIL = 2;
	public static final int MATCH_SCHEMA = 3;
	public static final int NO_MATCH = -1;

	private UriMatcher mURIMatcher;

	private BookURLMatcher() {
		init();
	}

	private static BookURLMatcher instance = null;

	public static BookURLMatcher getInstance() {
		if (instance == null) {
			instance = new BookURLMatcher();
		}
		return instance;
	}

	/**
	 * 将地址加入到匹配数组中
	 */
	private void init() {
		// UriMatcher.NO_MATCH is -1, equal to NO_MATCH, so an unmatched path reaches the default
		// branch below with that value.
		mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		String[] hosts = new String[] { "book.2345.com", "book.km.com", "yuedu.wtzw.com" };
		for (int i = 0; i < hosts.length; i++) {
			// "#" 匹配数字id
			mURIMatcher.addURI(hosts[i], "app/index.php/c/detail/id/#/", MATCH_BOOK_DETAIL);
			mURIMatcher.addURI(hosts[i], "app/index.php/c/detail/id/#", MATCH_BOOK_DETAIL);
			mURIMatcher.addURI(hosts[i], "app/index.php/c/detail/a/index/id/#", MATCH_BOOK_DETAIL);
			mURIMatcher.addURI(hosts[i], "app/index.php/c/publish/id/#/", MATCH_TUSHU_DETAIL);
			mURIMatcher.addURI(hosts[i], "app/index.php/c/publish/id/#", MATCH_TUSHU_DETAIL);
		}
	}

	/**
	 * match_id and is_book are set only for detail matches; host, path and id only for
	 * MATCH_SCHEMA.
	 */
	public class MatchResult {
		public int match_result;
		public String match_id;
		public boolean is_book;

		public String host;
		public String path;
		public String id;

	}

	/**
	 * 对网页Url进行匹配
	 */
	public MatchResult match(String url) {
		// Null or empty input returns NO_MATCH without parsing.
		if (TextUtils.isEmpty(url)) {
			MatchResult result = new MatchResult();
			result .match_result = NO_MATCH;
			return result;
		}

		return match(Uri.parse(url));
	}

	public MatchResult match(Uri uri) {
		MatchResult matchResult = new MatchResult();

		// 如果是小说详情或者图书详情，单独匹配带查询参数的地址
		if (!TextUtils.isEmpty(uri.getQuery())) {
			String controller = uri.getQueryParameter("c");
			if ("detail".equals(controller)) {
				String bookid = uri.getQueryParameter("id");
				// An empty id falls through to path matching instead of returning.
				if (!TextUtils.isEmpty(bookid)) {
					matchResult.match_result = MATCH_BOOK_DETAIL;
					matchResult.match_id = bookid;
					matchResult.is_book = true;
					return matchResult;
				}
			} else if ("publish".equals(controller)) {
				String bookid = uri.getQueryParameter("id");
				if (!TextUtils.isEmpty(bookid)) {
					matchResult.match_result = MATCH_TUSHU_DETAIL;
					matchResult.match_id = bookid;
					matchResult.is_book = false;
					return matchResult;
				}
			}
		}

		// 按路径匹配，未匹配时再处理自定义Schema的URL
		matchResult.match_result = mURIMatcher.match(uri);
		switch (matchResult.match_result) {
			case MATCH_BOOK_DETAIL:
				// parseId reads the number from the last path segment; each registered pattern
				// ends with the '#' id.
				long bookid = ContentUris.parseId(uri);
				matchResult.is_book = true;
				matchResult.match_id = Long.toString(bookid);
				break;

			case MATCH_TUSHU_DETAIL:
				long imageBookid = ContentUris.parseId(uri);
				matchResult.is_book = false;
				matchResult.match_id = Long.toString(imageBookid);
				break;

			default:
				if ("reader".equals(uri.getScheme())) {
					matchResult.match_result = MATCH_SCHEMA;
					matchResult.host = uri.getHost();
					matchResult.path = uri.getPath();
					matchResult.id = uri.getQueryParameter("id");
				}
				break;
		}

		return matchResult;
	}

}
