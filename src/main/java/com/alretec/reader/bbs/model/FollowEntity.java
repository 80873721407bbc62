/*
 * Carries one page of a follow list, with the same page count field as the follower page.
 */
package com.alretec.reader.bbs.model;

import java.util.List;

/**
 * 关注列表的一页，条目与粉丝列表相同
 */
public class FollowEntity {
    private List<FollowItemEntity> list;
    private int page_count;

    public List<FollowItemEntity> getList() {
        return list;
    }

    public int getPage_count() {
        return page_count;
    }

    /**
     * Adds no fields of its own and inherits all four from the follower entry.
     */
    public static class FollowItemEntity extends FansEntity.FansItemEntity {
    }
}
