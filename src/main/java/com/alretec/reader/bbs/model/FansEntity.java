/*
 * Carries one page of a follower list: the entries and a page count, where each entry is a user
 * id, avatar, name and bio.
 */
package com.alretec.reader.bbs.model;

import java.util.List;

/**
 * 粉丝列表的一页
 */
public class FansEntity {
    private List<FansItemEntity> list;
    private int page_count;

    public List<FansItemEntity> getList() {
        return list;
    }

    public int getPage_count() {
        return page_count;
    }

    /**
     * Also the base of FollowEntity.FollowItemEntity, so any field added or removed here changes
     * the follow list entries too.
     */
    public static class FansItemEntity {
        private int passid;
        private String userAvatar;
        private String name;
        private String bio;

        public int getPassid() {
            return passid;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getName() {
            return name;
        }

        public String getBio() {
            return bio;
        }
    }
}
