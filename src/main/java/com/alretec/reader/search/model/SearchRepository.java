/*
 * Supplies the search screen with hot words, saved search records, server search results and
 * suggestions, and matches from the local bookshelf, mostly answering through a
 * SearchTaskCallBack. Hot words are cached in memory behind a dirty flag. getHotWordsTask serves
 * that cache while it is clean and non-empty, and otherwise tries the local store and then the
 * server; refreshTasks forces the next call to go to the server. Data comes from the BookInfoMod
 * store and BookApi network calls, and hot words fetched from the server are written back to both
 * the store and the cache.
 */
package com.alretec.reader.search.model;

import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.models.BookInfoMod;
import com.km.easyhttp.callback.JsonResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchRepository {
    /**
     * In-memory hot words; set only by refreshCache, which also clears the dirty flag.
     */
    private ArrayList<HotWordsEntity> mHotWordsList;
    private boolean mCacheIsDirty = false;
    /**
     * When false, hot-word requests to the server are skipped and neither callback method runs.
     */
    private boolean isNetworkEnabled = true;

    public interface SearchTaskCallBack<T> {
        void onFail();

        void onSuccess(T t);
    }

    /**
     * Only marks the cache dirty; the next getHotWordsTask goes to the server even when a cached
     * list exists.
     */
    public void refreshTasks() {
        this.mCacheIsDirty = true;
    }

    public void setNetworkEnabled(boolean isNetworkEnabled) {
        this.isNetworkEnabled = isNetworkEnabled;
    }

    public void getHotWordsTask(SearchTaskCallBack searchTaskCallBack) {
        // Example: a clean cache with 5 words returns them at once; a null or empty cache reads
        // the local store; a dirty cache skips the local store entirely.
        if (this.mHotWordsList == null || this.mHotWordsList.size() <= 0 || this.mCacheIsDirty) {
            if (this.mCacheIsDirty) {
                getHotWordsFromService(searchTaskCallBack);
            } else {
                getHotWordsFromLocal(searchTaskCallBack);
            }
        } else {
            searchTaskCallBack.onSuccess(this.mHotWordsList);
        }
    }

    private void getHotWordsFromService(final SearchTaskCallBack searchTaskCallBack) {
        if (this.isNetworkEnabled) {
            BookApi.fetchHotSearchWords(new JsonResponseCallback<HotWorldsResponse>() {
                public void onSuccess(HotWorldsResponse hotWorldsResponse) {
                    // Only status 1 with a non-empty list updates the cache, the store and the
                    // caller; other successful responses end without a callback.
                    if (hotWorldsResponse != null && hotWorldsResponse.getStatus() == 1) {
                        ArrayList data = hotWorldsResponse.getData();
                        if (data != null && data.size() != 0) {
                            SearchRepository.this.refreshCache(data);
                            SearchRepository.this.refreshLocalDataSource(data);
                            searchTaskCallBack.onSuccess(data);
                        }
                    }
                }

                public void onFailure(Throwable throwable, String message) {
                    searchTaskCallBack.onFail();
                }
            });
        }
    }

    /**
     * Falls back to the server when the store holds nothing, so a first run still gets words.
     */
    private void getHotWordsFromLocal(SearchTaskCallBack searchTaskCallBack) {
        ArrayList hotWorlds = BookInfoMod.getInstance().getHotWorlds();
        if (hotWorlds == null || hotWorlds.size() == 0) {
            getHotWordsFromService(searchTaskCallBack);
            return;
        }
        refreshCache(hotWorlds);
        searchTaskCallBack.onSuccess(hotWorlds);
    }

    private void refreshCache(ArrayList<HotWordsEntity> arrayList) {
        this.mHotWordsList = arrayList;
        this.mCacheIsDirty = false;
    }

    private void refreshLocalDataSource(List<HotWordsEntity> list) {
        // Records when the words were saved, under hot_firstIsNewTime, before writing the list to
        // the store.
        MainApplication.getSharePrefer().edit().putLong("hot_firstIsNewTime", System.currentTimeMillis()).apply();
        BookInfoMod.getInstance().saveHotWorlds(list);
    }

    public void getSearchRecordsFromLocal(SearchTaskCallBack searchTaskCallBack) {
        List searchInfos = BookInfoMod.getInstance().getSearchInfos();
        // An empty history is reported as onFail rather than as an empty success.
        if (searchInfos == null || searchInfos.size() == 0) {
            searchTaskCallBack.onFail();
        } else {
            searchTaskCallBack.onSuccess(searchInfos);
        }
    }

    public void addSearchRecordsTask(String title) {
        SearchInfoEntity searchInfoEntity = new SearchInfoEntity();
        searchInfoEntity.setTitle(title);
        BookInfoMod.getInstance().addSearchRecordToDB(searchInfoEntity);
    }

    public void deleteSearchRecordsTask() {
        BookInfoMod.getInstance().deleteSearchRecordsFromDB();
    }

    public void getSearchResultTask(String query, String option, String extra, final SearchTaskCallBack searchTaskCallBack) {
        // The API takes extra first, then query and option. A null response, any status other than
        // 1, or a network failure reaches onFail.
        BookApi.searchBooks(extra, query, option, new JsonResponseCallback<SearchResultResponse>() {
            public void onSuccess(SearchResultResponse searchResultResponse) {
                if (searchResultResponse == null || searchResultResponse.getStatus() != 1) {
                    searchTaskCallBack.onFail();
                    return;
                }
                searchTaskCallBack.onSuccess(searchResultResponse.getData());
            }

            public void onFailure(Throwable throwable, String message) {
                searchTaskCallBack.onFail();
            }
        });
    }

    public void getSearchResultFromService(String value, String extra, final SearchTaskCallBack searchTaskCallBack) {
        BookApi.searchSuggestions(extra, value, new JsonResponseCallback<SearchThinkInfo>() {
            public void onSuccess(SearchThinkInfo searchThinkInfo) {
                if (searchThinkInfo != null && searchThinkInfo.getStatus() == 1) {
                    // dealData flattens the grouped response into one typed list; responses
                    // without status 1 produce no callback.
                    searchTaskCallBack.onSuccess(SearchThinkInfo.dealData(searchThinkInfo.getData()));
                }
            }

            public void onFailure(Throwable throwable, String message) {
                searchTaskCallBack.onFail();
            }
        });
    }

    /**
     * Matches shelf books whose title contains keyword, case-sensitively, so an empty keyword
     * matches every titled book. Type 0 entries are single books, and type 1 entries are groups
     * whose books are each checked. The scan runs through ThreadUtil.execute, and onSuccess is
     * called even with no matches.
     */
    public void getSearchResultFromLocal(final String keyword, final SearchTaskCallBack searchTaskCallBack) {
        ThreadUtil.execute(new Runnable() {
            public void run() {
                List arrayList = new ArrayList();
                ArrayList shelfInfos = BookInfoMod.getInstance().getShelfInfos();
                if (shelfInfos != null && shelfInfos.size() > 0) {
                    Iterator it = shelfInfos.iterator();
                    while (it.hasNext()) {
                        ShelfInfo shelfInfo = (ShelfInfo) it.next();
                        int type = shelfInfo.getType();
                        if (type == 0) {
                            BaseBook book = shelfInfo.getBook();
                            if (!TextUtils.isEmpty(book.getTitle()) && book.getTitle().contains(keyword)) {
                                arrayList.add(book);
                            }
                        } else if (type == 1) {
                            BookGroup group = shelfInfo.getGroup();
                            if (!(group == null || group.getBooks() == null || group.getBooks().size() <= 0)) {
                                for (BaseBook book2 : group.getBooks()) {
                                    if (!TextUtils.isEmpty(book2.getTitle()) && book2.getTitle().contains(keyword)) {
                                        arrayList.add(book2);
                                    }
                                }
                            }
                        }
                    }
                }
                searchTaskCallBack.onSuccess(arrayList);
            }
        });
    }

    public void getRecentReadingTask(SearchTaskCallBack searchTaskCallBack) {
        List shelfInfos = BookInfoMod.getInstance().getShelfInfos();
        // A null callback returns quietly after the shelf has already been read.
        if (searchTaskCallBack == null) {
            return;
        }
        // All shelf entries are returned unfiltered; an empty shelf reaches onFail.
        if (shelfInfos == null || shelfInfos.size() == 0) {
            searchTaskCallBack.onFail();
        } else {
            searchTaskCallBack.onSuccess(shelfInfos);
        }
    }
}
