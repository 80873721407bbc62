/*
 * Switches the app's launcher entry between the loading activity and an alias during a fixed date
 * window by disabling one component and enabling the other through PackageManager. A lazily
 * created singleton holds the application context and package manager. setCurrComponentName must
 * be called before switchIcon, because switchIcon reads the current component's class name to
 * decide which way to switch. The window bounds are parsed from strings on every call.
 */
package com.alretec.reader.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alretec.reader.app.MainApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 应用换皮处理
 */
public class AppIconUpdateMod {

    /**
     * 默认加载
     */
    private static final String LOADING_ACTIVITY_NAME = "com.alretec.reader.LoadingActivity";
    private static final String LOADING_ACTIVITY_ALIAS_NAME = "com.alretec.reader.event";

    /**
     * Window bounds, parsed by dateToMs; if either fails to parse, switchIcon does nothing.
     */
    private String mStartTime = "2016-12-1 00:00:00";
    private String mEndTime = "2016-12-2 23:59:59";

    private static AppIconUpdateMod instance;
    private Context mContext;
    private PackageManager mPm;
    private ComponentName mCurrComponentName;

    private AppIconUpdateMod() {
        mContext = MainApplication.getContext();
        mPm = mContext.getPackageManager();
    }

    public static AppIconUpdateMod getInstance() {
        if (instance == null) {
            instance = new AppIconUpdateMod();
        }
        return instance;
    }

    public void setCurrComponentName(ComponentName currComponentName) {
        mCurrComponentName = currComponentName;
    }

    public void switchIcon() {

        long start = dateToMs(mStartTime);
        long end = dateToMs(mEndTime);


        // A bound of 0 means parsing failed, and an end before the start is an empty window;
        // either way no switch happens.
        if (start == 0 || end == 0 || end < start) {
            return;
        }

        long now = System.currentTimeMillis();

        //未到指定时间段
        if (now < start) {
            return;
        }

        ComponentName componentName = null;
        String currClass = mCurrComponentName.getClassName();

        //在指定时间段
        if (now <= end && currClass.equalsIgnoreCase(LOADING_ACTIVITY_NAME)) {
            componentName = new ComponentName(mContext, LOADING_ACTIVITY_ALIAS_NAME);
        }

        //过了指定时间段
        if (now > end && currClass.equalsIgnoreCase(LOADING_ACTIVITY_ALIAS_NAME)) {
            componentName = new ComponentName(mContext, LOADING_ACTIVITY_NAME);
        }

        if (componentName != null) {
            // Disables the current component and then enables the new one; DONT_KILL_APP keeps the
            // process running during the change.
            setComponentDisable(mCurrComponentName);
            setComponentEnable(componentName);
        }
    }

    /**
     * 使 Component 有效
     */
    private void setComponentEnable(ComponentName componentName) {
        mPm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 使 Component 无效
     */
    private void setComponentDisable(ComponentName componentName) {
        mPm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private long dateToMs(String dateStr) {
        long time = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            time = dateFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
