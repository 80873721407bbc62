/*
 * Response whose payload is a list of RecommendAuthorGuessEntity items; the getter returns the
 * stored ArrayList itself, so edits through it change this response.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.RecommendAuthorGuessEntity;

import java.util.ArrayList;

public class LastPageRecommendResponse extends BaseResponse {

    private ArrayList<RecommendAuthorGuessEntity> data;

    public ArrayList<RecommendAuthorGuessEntity> getData() {
        return data;
    }

    public void setData(ArrayList<RecommendAuthorGuessEntity> data) {
        this.data = data;
    }
}
