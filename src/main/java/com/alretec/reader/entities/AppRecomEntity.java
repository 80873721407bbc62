/*
 * Carries one recommended app for the install-for-coins task: display texts, package name, step
 * strings with their crc values, active time and two install flags. Values come from
 * deserialization, and get_step is the only field with a setter, so it is the one value code can
 * change afterwards.
 */
package com.alretec.reader.entities;

import java.io.Serializable;

/**
 * 应用推荐（安装领书币任务）
 */
public class AppRecomEntity implements Serializable {
    /**
     * A fixed id keeps serialized copies readable while the fields stay compatible; changing a
     * field's type breaks that.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String appName;
    private String appPackage;
    private String appSize;
    private String appDesc;
    private String tips;
    private String image;
    private String app_type;
    private String get_step;
    private String done_step;
    private String step_crc1;
    private String step_crc2;
    private String active_time;
    private boolean is_install;
    private boolean is_exist;

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getTips() {
        return tips;
    }

    public String getImage() {
        return image;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getGet_step() {
        return get_step;
    }

    public void setGet_step(String get_step) {
        this.get_step = get_step;
    }

    public String getDone_step() {
        return done_step;
    }

    public String getStep_crc1() {
        return step_crc1;
    }

    public String getStep_crc2() {
        return step_crc2;
    }

    public String getActive_time() {
        return active_time;
    }

    /**
     * Accessor names copy the underscore field names, so is_install() and is_exist() are not the
     * usual isInstall bean getters.
     */
    public boolean is_install() {
        return is_install;
    }

    public boolean is_exist() {
        return is_exist;
    }
}
