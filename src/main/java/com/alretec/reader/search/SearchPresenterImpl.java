/*
 * Presenter for the search screen that turns view requests into SearchRepository tasks and hands
 * each result back to the view. Every load passes an anonymous callback that forwards the data on
 * success, sometimes after copying or shuffling it. On failure the callback either does nothing
 * or, for book searches and recent reading, shows null. start loads hot words and search records,
 * and the hot-words load first refreshes repository tasks when isHotWordsStale is true.
 */
package com.alretec.reader.search;

import android.app.Activity;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.search.model.HotWordsEntity;
import com.alretec.reader.search.model.SearchInfoEntity;
import com.alretec.reader.search.model.SearchRepository;
import com.alretec.reader.search.model.SearchResultEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPresenterImpl implements SearchContract.SearchPresenter {
    private final SearchContract.SearchView view;
    private final SearchRepository repository;

    /**
     * This constructor registers itself as the view's presenter. The one-argument constructor
     * below does not, and builds its own SearchRepository.
     */
    SearchPresenterImpl(SearchRepository repository2, SearchContract.SearchView view2) {
        this.repository = repository2;
        this.view = view2;
        this.view.setPresenter(this);
    }

    SearchPresenterImpl(SearchContract.SearchView view2) {
        this.view = view2;
        this.repository = new SearchRepository();
    }

    @Override
    public void start() {
        loadHotWords();
        loadSearchRecords();
    }

    @Override
    public void loadHotWords() {
        // On a stale check the network flag is set from current connectivity before refreshTasks
        // runs, so the refresh sees up-to-date connectivity.
        if (isHotWordsStale()) {
            if (NetworkUtils.isNetworkAvailable()) {
                this.repository.setNetworkEnabled(true);
            } else {
                this.repository.setNetworkEnabled(false);
            }
            this.repository.refreshTasks();
        }
        // The fetch runs whether or not a refresh happened.
        this.repository.getHotWordsTask(new SearchRepository.SearchTaskCallBack<List<HotWordsEntity>>() {
            @Override
            public void onSuccess(List<HotWordsEntity> hotWordsList) {
                handleHotWords(hotWordsList);
            }

            @Override
            public void onFail() {
            }

            public void handleHotWords(List<HotWordsEntity> hotWordsList) {
                // Shuffling a copy gives a fresh order on each load and leaves the list passed to
                // the callback unchanged.
                ArrayList<HotWordsEntity> words = new ArrayList<>();
                words.addAll(hotWordsList);
                Collections.shuffle(words);
                SearchPresenterImpl.this.view.showHotWords(words);
            }
        });
    }

    @Override
    public void reload() {
        // Reload fetches only hot words, not search records.
        loadHotWords();
    }

    @Override
    public void loadSearchRecords() {
        this.repository.getSearchRecordsFromLocal(new SearchRepository.SearchTaskCallBack<List<SearchInfoEntity>>() {
            @Override
            public void onSuccess(List<SearchInfoEntity> searchRecords) {
                handleSearchRecords(searchRecords);
            }

            @Override
            public void onFail() {
            }

            public void handleSearchRecords(List<SearchInfoEntity> searchRecords) {
                ArrayList<SearchInfoEntity> records = new ArrayList<>();
                records.addAll(searchRecords);
                SearchPresenterImpl.this.view.showSearchRecords(records);
            }
        });
    }

    @Override
    public void addSearchRecord(String key) {
        this.repository.addSearchRecordsTask(key);
    }

    @Override
    public void clearSearchRecords() {
        this.repository.deleteSearchRecordsTask();
    }

    @Override
    public void searchBooks(String key, String page, String source) {
        this.repository.getSearchResultTask(key, page, source, new SearchRepository.SearchTaskCallBack<SearchResultEntity>() {
            @Override
            public void onSuccess(SearchResultEntity searchResultEntity) {
                handleSearchResult(searchResultEntity);
            }

            @Override
            public void onFail() {
                // On failure the view gets null, so showSearchResult must handle a null entity.
                SearchPresenterImpl.this.view.showSearchResult((SearchResultEntity) null);
            }

            public void handleSearchResult(SearchResultEntity searchResultEntity) {
                SearchPresenterImpl.this.view.showSearchResult(searchResultEntity);
            }
        });
    }

    @Override
    public void loadLocalSearchResult(final String keyword) {
        this.repository.getSearchResultFromLocal(keyword, new SearchRepository.SearchTaskCallBack<List<BaseBook>>() {
            @Override
            public void onSuccess(List<BaseBook> books) {
                handleLocalResult(books);
            }

            @Override
            public void onFail() {
            }

            public void handleLocalResult(final List<BaseBook> books) {
                // results arrive off the main thread; only an Activity view can be updated here
                if (SearchPresenterImpl.this.view instanceof Activity) {
                    ((Activity) SearchPresenterImpl.this.view).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // keyword and books are final so the posted Runnable can read them
                            // after the callback returns.
                            SearchPresenterImpl.this.view.showLocalSearchResult(keyword, books);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadServiceSuggestions(String key, String page) {
        this.repository.getSearchResultFromService(key, page, new SearchRepository.SearchTaskCallBack<List<SearchInfoEntity>>() {
            @Override
            public void onSuccess(List<SearchInfoEntity> suggestions) {
                handleSuggestions(suggestions);
            }

            @Override
            public void onFail() {
            }

            public void handleSuggestions(List<SearchInfoEntity> suggestions) {
                // Suggestions go to the view uncopied and without a thread switch, unlike local
                // results, which are posted through runOnUiThread.
                SearchPresenterImpl.this.view.showSuggestions(suggestions);
            }
        });
    }

    @Override
    public void loadRecentReading() {
        this.repository.getRecentReadingTask(new SearchRepository.SearchTaskCallBack<List<ShelfInfo>>() {
            @Override
            public void onSuccess(List<ShelfInfo> shelfInfos) {
                handleRecentReading(shelfInfos);
            }

            @Override
            public void onFail() {
                // Failure shows null, so showRecentReading must accept null.
                SearchPresenterImpl.this.view.showRecentReading(null);
            }

            public void handleRecentReading(List<ShelfInfo> shelfInfos) {
                SearchPresenterImpl.this.view.showRecentReading(shelfInfos);
            }
        });
    }

    // true when the stored hot-words time is at least one day old
    private boolean isHotWordsStale() {
        // Example: if the key was never written, the stored value defaults to 0, so the difference
        // is the whole current time and the result is true. A time stored 23 hours ago gives
        // 82800000, which is below 86400000, so the result is false.
        return Long.valueOf(System.currentTimeMillis()).longValue() - MainApplication.getSharePrefer().getLong("hot_firstIsNewTime", 0L) >= 86400000L;
    }
}
