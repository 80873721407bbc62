/*
 * Adds one Tushu, a printed book's details, as data.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.Tushu;

/**
 * 图书信息
 */
public class TushuRespone extends BaseResponse {
    private Tushu data;

    public Tushu getData() {
        return data;
    }
}
