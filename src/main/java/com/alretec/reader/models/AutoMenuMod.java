/*
 * Keeps the side-menu entries in step with the server: entries are cached in a database table and
 * in mCurrMenuList, and a listener is told when they load or change. startGetLocalMenuInfo loads
 * the cached rows; startGetAutoMenuInfoASync throttles requests with timestamps in shared
 * preferences, fetches through getAutoMenuList, filters the result and rewrites the table. The
 * listener must be set before any of these run, since it is called without a null check.
 * closeRemind clears one entry's remind flag and persists the list on a new thread, and
 * isNeedRemindLeftSideBar derives a badge state from the cached list.
 */
package com.alretec.reader.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.AutoMenuCallback;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.db.DbSchema;
import com.alretec.reader.entities.AutoMenuEntity;
import com.alretec.reader.entities.response.AutoMenuResponse;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttpClient;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.params.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 自动更新菜单功能
 */
public class AutoMenuMod extends BaseMod {

    private static final String TAG = "AutoMenuMod";

    private static AutoMenuMod instance = null;

    /**
     * 最后成功更新的时间戳
     */
    public static final String MENU_UPDATE_SUCCESS_TIME = "menu_update_success_time";

    /**
     * 上一次更新时间戳
     */
    public static final String MENU_UPDATE_TIME = "menu_update_time";

    /**
     * 上次更新前的时间戳
     */
    public static final String MENU_UPDATE_START_TIME = "menu_update_start_time";

    /**
     * 请求成功后更新间隔
     */
    private static final long REQUEST_INTERVAL_SUCCESS = 60 * 60 * 1000;

    /**
     * 请求异常后更新间隔
     */
    private static final long REQUEST_INTERVAL_FAILED = 30 * 1000;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 最后一次请求成功后，菜单列表
     */
    private ArrayList<AutoMenuEntity> mCurrMenuList;

    /**
     * Receives onAutoMenuLoaded for cached lists and onAutoMenuUpdated for server lists, for
     * remind changes, and with null when the server returns no menu.
     */
    private AutoMenuCallback mOnAutoMenuUpdatedListener;

    public AutoMenuMod() {
        mContext = MainApplication.getContext();
    }

    public static AutoMenuMod getInstance() {
        if (instance == null) {
            instance = new AutoMenuMod();
        }
        return instance;
    }

    public void setOnAutoMenuUpdatedListener(AutoMenuCallback l) {
        mOnAutoMenuUpdatedListener = l;
    }

    public void startGetLocalMenuInfo() {
        Logger.debug(TAG, "startGetLocalMenuInfo");
        //本地菜单列表
        ArrayList<AutoMenuEntity> tempList = getData();
        // An empty or missing table leaves mCurrMenuList and the listener untouched.
        if (tempList != null && tempList.size() != 0) {
            mCurrMenuList = tempList;
            mOnAutoMenuUpdatedListener.onAutoMenuLoaded(mCurrMenuList);
        }
    }

    /**
     * 异步获取菜单信息
     */
    public void startGetAutoMenuInfoASync() {

        Logger.debug(TAG, "startGetAutoMenuInfoASync");

        //在指定的时间内，不进行请求
        final SharedPreferences sp = MainApplication.getSharePrefer();

        // MENU_UPDATE_TIME is written when a non-empty response arrives, and
        // MENU_UPDATE_START_TIME is written when a request starts; both default to 0, so the first
        // call always requests.
        long lastUpdateTime = sp.getLong(MENU_UPDATE_TIME, 0);
        long lastUpdateStartTime = sp.getLong(MENU_UPDATE_START_TIME, 0);

        //当前系统时间
        long timeNow = System.currentTimeMillis();
        //满足时间间隔要求，开始更新
        boolean isRequestMenu = timeNow - lastUpdateTime > REQUEST_INTERVAL_SUCCESS &&
                timeNow - lastUpdateStartTime >= REQUEST_INTERVAL_FAILED;
        if (!isRequestMenu) {
            return;
        }

        Logger.debug(TAG, "网络通信开始");

        // Only onStart and onSuccess do work; errors are ignored, so after a failure the next
        // attempt waits only for the 30-second start-time gap.
        getAutoMenuList(new RequestCallback() {

            @Override
            public void onError(int error, String message) {

            }

            @Override public void onStart() {

                // Committed synchronously so a quick repeat call already sees the new start time.
                sp.edit().putLong(MENU_UPDATE_START_TIME, System.currentTimeMillis()).commit();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Object object) {

                ArrayList<AutoMenuEntity> tempList = (ArrayList<AutoMenuEntity>) object;

                // Keeps type 0 entries, keeps type 1 entries only when link parses to an integer
                // from 1 to 9, and removes every other type. After each removal i is decremented
                // so the element shifted into slot i is checked next: for types [1 with link "12",
                // 0] the first is removed, i drops to -1, and the loop then checks the type 0
                // entry at index 0.
                for(int i = 0; i < tempList.size(); i++){
                    if(tempList.get(i).getType()==0){
                        continue;
                    }else if(tempList.get(i).getType()==1){
                        try{
                            int id = Integer.parseInt(tempList.get(i).getLink());
                            if(id > 9 || id < 1){
                                tempList.remove(i);
                                i--;
                            }
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                            tempList.remove(i);
                            i--;
                        }
                    }else{
                        tempList.remove(i);
                        i--;
                    }
                }

                //将网络获得的数据存储在本地
                saveData(tempList);
                //通知首页界面刷新标签
                mOnAutoMenuUpdatedListener.onAutoMenuUpdated(tempList);
                // Assigned after the listener is notified, so code reading mCurrMenuList inside
                // onAutoMenuUpdated still sees the previous list.
                mCurrMenuList = tempList;
            }
        });
    }

    public void closeRemind(int position) {
        // position must index an existing entry, and only an entry whose remind is "1" is changed;
        // any other case does nothing.
        if (mCurrMenuList != null && position >= 0 && position <= mCurrMenuList.size() - 1) {
            if (mCurrMenuList.get(position).getRemind().equals("1")) {
                mCurrMenuList.get(position).setRemind("0");
                // The listener gets the same list object that the background thread then writes to
                // the table.
                mOnAutoMenuUpdatedListener.onAutoMenuUpdated(mCurrMenuList);

                new Thread(new Runnable() {
                    @Override public void run() {
                        saveData(mCurrMenuList);
                    }
                }).start();


            }
        }
    }

    /**
     * 是否需要提示"每日签到"的标签
     */
    public boolean isDialySignNeedRemind() {
        boolean ret = false;
        // True exactly when the user has not checked in today according to
        // CommonMethod.isCheckedIn.
        if (!CommonMethod.isCheckedIn()) {
            ret = true;
        }
        return ret;
    }

    /**
     * 是否需要提示左侧栏的标签
     */
    public boolean isNeedRemindLeftSideBar() {
        boolean ret = false;
        if (mCurrMenuList != null) {
            for (int i = 0; i < mCurrMenuList.size(); i++) {
                AutoMenuEntity entity = mCurrMenuList.get(i);
                if (entity != null) {
                    // An entry with remind "1" counts unless it is type 1 with link "5" while
                    // CommonMethod.hasPhoneReward() is false.
                    if ((entity.getType() != 1 || !entity.getLink().equals("5") || CommonMethod.hasPhoneReward()) && entity.getRemind().equals("1")) {
                        return true;
                    }
                }
            }

            // Messages, updates and account notices also raise the badge, but only when a menu
            // list is cached; with no list the method returns false.
            if (CommonMethod.hasNewMessage() || CommonMethod.hasUpdate() || CommonMethod.hasAccountMessage()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 获取内置菜单
     */
    private ArrayList<AutoMenuEntity> getInnerMenu() {
        ArrayList<AutoMenuEntity> innerList = new ArrayList<AutoMenuEntity>();
        // Each row holds image, title, description, type, link, param and remind, in the order the
        // loop reads them; type and param must be numeric strings.
        String[][] elements = {
                {"res://" + mContext.getPackageName() + "/2130838161",
                        "阅读记录", "阅读记录", "1", "7", "0", "1"},
                {"res://" + mContext.getPackageName() + "/2130838163", "VIP会员",
                        "享受会员荣誉，免费书单，全场8折", "1", "3", "0", "1"}};
        for (int i = 0; i < elements.length; i++) {
            AutoMenuEntity info = new AutoMenuEntity();
            info.setImage(elements[i][0]);
            info.setTitle(elements[i][1]);
            info.setDesc(elements[i][2]);
            info.setType(Integer.valueOf(elements[i][3]));
            info.setLink(elements[i][4]);
            info.setParam(Integer.valueOf(elements[i][5]));
            info.setRemind(elements[i][6]);
            innerList.add(info);
        }

        return innerList;
    }

    /**
     * 保存更新结果到本地
     */
    private void saveData(ArrayList<AutoMenuEntity> tempList) {
        // Clearing and inserting share one transaction, so if an insert throws before
        // setTransactionSuccessful the previous rows remain.
        MainApplication.DataProvider.getDatabase().beginTransaction();
        try {
            //每次更新菜单列表都清空原有数据
            MainApplication.DataProvider.getDatabase().delete(DbSchema.AUTO_MENU_TABLE, "1", null);
            for (int i = 0; i < tempList.size(); i++) {
                AutoMenuEntity item = tempList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DbSchema.AUTO_MENU_ORDER_NUM, item.getOrder_num());
                cv.put(DbSchema.AUTO_MENU_TITLE, item.getTitle());
                // Type and param are stored as strings; queryAutoMenus turns them back into ints
                // with Integer.parseInt.
                cv.put(DbSchema.AUTO_MENU_TYPE, String.valueOf(item.getType()));
                cv.put(DbSchema.AUTO_MENU_LINK, item.getLink());
                cv.put(DbSchema.AUTO_MENU_IMAGE, item.getImage());
                cv.put(DbSchema.AUTO_MENU_DESC, item.getDesc());
                cv.put(DbSchema.AUTO_MENU_PARAM, String.valueOf(item.getParam()));
                cv.put(DbSchema.AUTO_MENU_REMIND, item.getRemind());
                MainApplication.DataProvider.getDatabase().insert(DbSchema.AUTO_MENU_TABLE, null, cv);
            }
            MainApplication.DataProvider.getDatabase().setTransactionSuccessful();
        }
        finally {
            MainApplication.DataProvider.getDatabase().endTransaction();
        }
    }

    /**
     * 清空本地存储的菜单列表
     */
    private void deleteAutoMenuData(){
        MainApplication.DataProvider.getDatabase().beginTransaction();
        try {
            MainApplication.DataProvider.getDatabase().delete(DbSchema.AUTO_MENU_TABLE, "1", null);
            MainApplication.DataProvider.getDatabase().setTransactionSuccessful();
        }finally {
            MainApplication.DataProvider.getDatabase().endTransaction();
        }
    }

    /**
     * 从本地数据库里加载菜单列表
     */
    private ArrayList<AutoMenuEntity> getData() {
        String sql = "select * from " + DbSchema.AUTO_MENU_TABLE;
        return queryAutoMenus(sql, null);
    }

    /**
     * 获取指定筛选条件的菜单信息
     */
    private ArrayList<AutoMenuEntity> queryAutoMenus(String sql, String[] selectionArgs) {
        // Returns null for empty SQL, otherwise a list that is empty when no rows match; a
        // non-numeric type or param column throws NumberFormatException.
        ArrayList<AutoMenuEntity> ret = null;

        if(!TextUtils.isEmpty(sql)){
            ret = new ArrayList<AutoMenuEntity>();

            Cursor mCursor = MainApplication.DataProvider.rawQuery(sql, selectionArgs);

            while (mCursor.moveToNext()) {
                AutoMenuEntity item = new AutoMenuEntity();
                item.setOrder_num(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_ORDER_NUM)));
                item.setImage(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_IMAGE)));
                item.setTitle(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_TITLE)));
                item.setDesc(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_DESC)));
                item.setType(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_TYPE))));
                item.setLink(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_LINK)));
                item.setParam(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_PARAM))));
                item.setRemind(mCursor.getString(mCursor.getColumnIndex(DbSchema.AUTO_MENU_REMIND)));
                ret.add(item);
            }

            mCursor.close();
        }

        return ret;
    }

    /**
     * 从本地数据库里查出指定的参数
     * @param link 唯一标识
     */
    public int getParam(String link) {
        // Returns 0 for an empty link or when no row matches; if several rows share the link, the
        // first one is read.
        int param = 0;
        if (!TextUtils.isEmpty(link)) {
            String sql = "select param from " + DbSchema.AUTO_MENU_TABLE + " where link =?";
            Cursor mCursor = MainApplication.DataProvider.rawQuery(sql, new String[]{link});

            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                param = mCursor.getInt(mCursor.getColumnIndex(DbSchema.AUTO_MENU_PARAM));
            }
            mCursor.close();
        }
        return param;
    }

    private void getAutoMenuList(final RequestCallback httpResponse) {

        final SharedPreferences sp = MainApplication.getSharePrefer();
        //读取上一次成功请求修改时间，第一次发生请求时，修改时间为0
        long lastUpdateSuccessTime = sp.getLong(MENU_UPDATE_SUCCESS_TIME, 0);

        String uri = ApiParamUtils.buildActionUrl("version", "menu")
                + "&modified=" + lastUpdateSuccessTime
                + "&channel=" + MainApplication.UMENG_CHANNEL
                + "&version=" + MainApplication.INNER_VERSION_CODE
                + "&param=" + StringCodec.encode(ApiParamUtils.buildBaseParams().toString());
        Logger.debug(TAG, "getAutoMenuList uri = " + uri);
        EasyHttpClient.get(
                uri, (RequestParams)null, new JsonObjectCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.debug(TAG, "onSuccess : " + jsonObject);
                if (jsonObject == null) {
                    sendError(httpResponse, 0, "加载失败");
                }
                else {
                    Gson gson = new Gson();
                    AutoMenuResponse autoMenuResponse;

                    try {
                        autoMenuResponse = gson.fromJson(jsonObject.toString(), AutoMenuResponse.class);
                    }
                    catch (Exception e) {
                        sendError(httpResponse, 0, "加载失败");
                        return;
                    }

                    // With no menu data the table is cleared and the listener gets null, but
                    // MENU_UPDATE_TIME is not written, so the next attempt is gated only by the
                    // 30-second start-time rule.
                    if (autoMenuResponse == null || autoMenuResponse.getData() == null || autoMenuResponse.getData().size() == 0) {
                        //如果返回值为空，清空数据库中的菜单
                        //通知首页删除菜单
                        deleteAutoMenuData();
                        mOnAutoMenuUpdatedListener.onAutoMenuUpdated(null);
                        sendError(httpResponse, 0, "加载失败");
                        return;
                    }

                    Logger.debug(TAG, "autoMenuResponse : " + autoMenuResponse);
                    if (autoMenuResponse != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        //更新请求修改时间
                        editor.putLong(MENU_UPDATE_TIME, System.currentTimeMillis()).apply();
                        if (autoMenuResponse.getStatus() == 1) {
                            //请求成功，保存响应的修改时间
                            editor.putLong(MENU_UPDATE_SUCCESS_TIME, autoMenuResponse.getModified()).apply();
                            sendSuccess(httpResponse, autoMenuResponse.getData());
                        }
                        else {
                            sendError(httpResponse, 1, autoMenuResponse.getMessage());
                        }
                    }
                    else {
                        sendError(httpResponse, 0, "加载失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Logger.debug(TAG, "onFailure1");
                sendError(httpResponse, 0, "加载失败");
            }

            @Override
            public void onStart() {
                Logger.debug(TAG, "onStart");
                super.onStart();
                sendStart(httpResponse);
            }

            @Override
            public void onFinish() {
                Logger.debug(TAG, "onFinish");
                super.onFinish();
                sendFinish(httpResponse);
            }
        });
    }


}
