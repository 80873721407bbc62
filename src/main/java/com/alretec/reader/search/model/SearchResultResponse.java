package com.alretec.reader.search.model;

import com.alretec.reader.entities.response.BaseResponse;

/**
 * Body of the search request; status 1 marks success.
 */
public class SearchResultResponse extends BaseResponse {
    /**
     * May be null; showSearchResult treats a null page as a failed search.
     */
    private SearchResultEntity data;

    public SearchResultEntity getData() {
        return data;
    }
}
