/*
 * Adds the user's home-page details, a UserGeneralInfoEntity, as data.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.UserGeneralInfoEntity;

/**
 * 个人主页
 */
public class UserGeneralInfoResponse extends BaseResponse {
    private UserGeneralInfoEntity data;

    public UserGeneralInfoEntity getData() {
        return data;
    }
}
