/*
 * One page of server reading records, with the total record count and totalPage so a caller knows
 * when paging ends.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.RecentRecord;
import java.util.List;

/**
 * 服务端阅读记录（分页）
 */
public class RecentRecordRespone extends BaseResponse {
    private int total;
    private int totalPage;
    private List<RecentRecord> data;

    public int getTotal() {
        return total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<RecentRecord> getData() {
        return data;
    }
}
