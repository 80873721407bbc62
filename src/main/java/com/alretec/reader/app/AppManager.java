/*
 * Keeps one static stack of live activities, so any code can fetch the newest one or finish one,
 * every instance of a class, or all of them. Activities join through addActivity. The finish
 * methods take them off the stack and call finish. The stack is created on the first add, so every
 * other method needs one prior add.
 */
package com.alretec.reader.app;

import android.app.Activity;
import android.content.Context;

import com.alretec.reader.R;
import com.alretec.reader.util.Logger;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity容器管理者，使用单例模式
 *
 */
public class AppManager {
    private static final String TAG = "AppManager";
    private static Stack<Activity> activityStack; // Activity栈
    private static AppManager instance;

    private AppManager() {
    }

    //单例模式
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
        Logger.verbose(TAG, "新增加的Activity为：" + activity.toString());
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     *
     * @return
     */
    public Activity getCurrentActivity() {
        // Returns the newest entry not yet removed. An empty stack makes lastElement throw
        // NoSuchElementException.
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishCurrentActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
        Logger.verbose(TAG, "结束当前的Activity为：" + activity.toString());
    }

    /**
     * 结束指定的Activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Stack.remove drops only the first equal entry, so an activity added twice is still
            // listed once after this.
            activityStack.remove(activity);
            Logger.verbose(TAG, "结束指定的Activity为：" + activity.toString());
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     *
     * @param cls
     */
    public void finishActivityByClass(Class<?> cls) {
        // 遍历副本，因为finishActivity会从栈中移除元素
        for (Activity a : new ArrayList<Activity>(activityStack)) {
            if (a.getClass().equals(cls)) {
                finishActivity(a);
                Logger.verbose(TAG, "结束指定类名的Activity为：" + a.toString());
            }
        }
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivities() {
        // The size is read once and the loop does not remove entries, so the indexes stay valid.
        // The clear afterwards empties the stack in one step.
        int activitySize = activityStack.size();
        for (int i = 0; i < activitySize; i++) {
            if (activityStack.get(i) != null) {
                Logger.verbose(TAG, "结束所有Activity为：" + activityStack.get(i).toString());
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     *
     * @param context
     */
    public void exitApp(Context context) {
        // Any exception from finishing is swallowed so that the exit log line still runs. One case
        // is the NullPointerException raised when no activity was ever added.
        try {
            finishAllActivities();
        } catch (Exception e) {
        }
        Logger.verbose(TAG, "退出" + context.getString(R.string.app_name) + "应用程序");
    }

}
