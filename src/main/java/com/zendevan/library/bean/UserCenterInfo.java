/*
 * Holds the account fields Gson fills from the user center's JSON. Fields without @SerializedName
 * are matched by their own names, such as passid, type and username. The annotated ones map
 * snake_case keys like email_status. Absent keys leave ints at 0 and strings null, so a status of
 * 0 cannot be told apart from a missing field.
 */
package com.zendevan.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The account as the user center describes it.
 */
public class UserCenterInfo {
    private int passid;
    private int type;
    private String username;
    private int gender;
    private String email;
    @SerializedName("email_status")
    private int emailStatus;
    private String qq;
    private String name;
    private String phone;
    @SerializedName("phone_redundancy")
    private String phoneRedundancy;
    @SerializedName("oauth_qq_status")
    private int oauthQqStatus;
    @SerializedName("oauth_weixin_status")
    private int oauthWeixinStatus;

    /**
     * getPassId and getPassid return the same field; either spelling works for callers.
     */
    public int getPassId() {
        return passid;
    }

    public int getPassid() {
        return passid;
    }

    public int getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public String getQq() {
        return qq;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneRedundancy() {
        return phoneRedundancy;
    }

    public int getOauthQqStatus() {
        return oauthQqStatus;
    }

    /**
     * Read like the other status fields, as an int with 0 when the key is absent.
     */
    public int getOauthWeixinStatus() {
        return oauthWeixinStatus;
    }
}
