/*
 * Pairs the search screen's presenter and view interfaces. The presenter starts loads of hot
 * words, search records, recent reading, local and remote results and suggestions, and it adds or
 * clears records. The view receives each result through a matching show method.
 * SearchPresenterImpl implements the presenter side and calls back into the view.
 */
package com.alretec.reader.search;

import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.search.model.HotWordsEntity;
import com.alretec.reader.search.model.SearchInfoEntity;
import com.alretec.reader.search.model.SearchResultEntity;

import java.util.List;

public interface SearchContract {
    public interface SearchPresenter extends BasePresenter {
        void addSearchRecord(String keyword);

        void clearSearchRecords();

        void loadHotWords();

        void loadLocalSearchResult(String keyword);

        void loadRecentReading();

        void loadSearchRecords();

        /**
         * Arguments are keyword and search type (the source of searchBooks).
         */
        void loadServiceSuggestions(String keyword, String searchType);

        void reload();

        /**
         * All three arguments are strings, page included, and SearchPresenterImpl passes them
         * unchanged to its repository.
         */
        void searchBooks(String keyword, String page, String source);
    }

    /**
     * BaseView is parameterised with the presenter type, which lets the presenter hand itself to
     * the view through setPresenter.
     */
    public interface SearchView extends BaseView<SearchPresenter> {
        void showHotWords(List<HotWordsEntity> list);

        void showLocalSearchResult(String keyword, List<BaseBook> list);

        void showRecentReading(List<ShelfInfo> list);

        void showSearchRecords(List<SearchInfoEntity> list);

        void showSearchResult(SearchResultEntity searchResultEntity);

        void showSuggestions(List<SearchInfoEntity> list);
    }
}
