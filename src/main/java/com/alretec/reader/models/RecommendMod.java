/*
 * Loads the recommendation feed page by page and keeps the latest feed cached as JSON in
 * SharedPreferences. getRecommendData picks a URL by load type, requests it with EasyHttp and
 * parses the reply with Gson into a RecommendResponse. It reports to the RequestCallback through
 * BaseMod's send helpers and moves the head/foot page cursors only after a successful parse. Type
 * 0 and type 2 results are merged into the cache on a background thread. getCacheData reads that
 * cache back.
 */
package com.alretec.reader.models;

import android.content.SharedPreferences;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.RecommendEntity;
import com.alretec.reader.entities.response.RecommendResponse;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ThreadUtil;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.request.RequestParams;

import org.json.JSONObject;

/**
 * 发现模块的数据接口
 *
 */
public class RecommendMod extends BaseMod {

    /**
     * SharedPreferences key under which the cached response JSON is stored.
     */
    private static final String RECOMMEND_CACHE_DATA = "recommend_cache_data";

    private static final String TAG = "RecommendMod";

    private static RecommendMod instance = null;

    private SharedPreferences mSp = null;
    private Gson mGson = null;

    /**
     * Upper page bound. It starts at 999 and is replaced by the server's page count once a
     * positive one arrives.
     */
    private int mPageCount = 999;
    private int mPageFootIndex = 1; //尾部增加
    private int mPageHeadIndex = 0; //上拉翻页

    private RecommendMod() {
        mSp = MainApplication.getSharePrefer();
        mGson = MainApplication.getGson();
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static RecommendMod getInstance() {
        if (instance == null) {
            instance = new RecommendMod();
        }
        return instance;
    }

    public RecommendResponse getCacheData()
    {
        // Returns null when nothing is cached. An entry that fails to parse is removed, so later
        // calls return null instead of failing again.
        String strCacheData = mSp.getString( RECOMMEND_CACHE_DATA , null );
        if ( strCacheData != null )
        {
            try
            {
                return mGson.fromJson( strCacheData , RecommendResponse.class );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                mSp.edit().remove( RECOMMEND_CACHE_DATA ).commit();
            }
        }

        return null;
    }

    /**
     * Merges rather than overwrites. Each non-null section of the new data replaces that section
     * of the cached data, and null sections keep their cached value. Example: a reply with only
     * banner and list keeps the cached zone, ptag and entry. Locking on the instance stops two
     * saves from interleaving their read-merge-write steps.
     */
    private void saveCacheData( final RecommendResponse recommendResponse )
    {
        ThreadUtil.executeBackground( new Runnable() {
            @Override
            public void run() {
                synchronized ( RecommendMod.this ) {
                    RecommendResponse tmpResponse = getCacheData();

                    if (tmpResponse == null) {
                        mSp.edit().putString(RECOMMEND_CACHE_DATA, mGson.toJson(recommendResponse)).commit();
                    } else {
                        RecommendEntity tmpData = tmpResponse.getData();

                        RecommendEntity recommendEntity = recommendResponse.getData();
                        if (recommendEntity.getBanner() != null) {
                            tmpData.setBanner(recommendEntity.getBanner());
                        }

                        if (recommendEntity.getZone() != null) {
                            tmpData.setZone(recommendEntity.getZone());
                        }

                        if (recommendEntity.getPtag() != null) {
                            tmpData.setPtag(recommendEntity.getPtag());
                        }

                        if (recommendEntity.getEntry() != null) {
                            tmpData.setEntry(recommendEntity.getEntry());
                        }

                        if (recommendEntity.getList() != null) {
                            tmpData.setList(recommendEntity.getList());
                        }

                        String strData = mGson.toJson(tmpResponse);
                        mSp.edit().putString(RECOMMEND_CACHE_DATA, strData).commit();
                    }
                }
            }
        });
    }

    /**
     * @param type 加载类型  0：第一次、下拉无限刷新  1：尾部增加 2：上拉翻页
     */
    public void getRecommendData(final RequestCallback httpResponse , final int type)
    {
        String url;
        // Type 0 resets both cursors before requesting. A successful reply then moves them to head
        // 1 and foot 2.
        if ( type == 0) {

            url = ApiParamUtils.buildActionUrl( "preference" , "apiIndex" ) + ApiParamUtils.buildParamSuffix();
            mPageHeadIndex = 0;
            mPageFootIndex = 1;

        } else if (type == 1) {

            // Past the last page, success is reported with null data, followed by finish, and no
            // request is made. Example: page count 5 and foot index 6 gives null data. The null is
            // how the caller learns the list has ended.
            if ( mPageFootIndex > mPageCount )
            {
                //数据加载结束
                sendSuccess( httpResponse , null);
                sendFinish( httpResponse );
                return;
            }

            // Tail loading asks for the foot page with up=1.
            url = ApiParamUtils.buildAppUrl( "v2" , "preference" , "apiGetBookList" ) + "&page=" + mPageFootIndex + "&up=1" + ApiParamUtils.buildParamSuffix();

        } else if (type == 2){

            if ( mPageHeadIndex > mPageCount )
            {
                //数据加载结束
                sendSuccess( httpResponse , null);
                sendFinish( httpResponse );
                return;
            }

            // Pull-up paging asks for the head page without the up flag.
            url = ApiParamUtils.buildAppUrl( "v2" , "preference" , "apiGetBookList" ) + "&page=" + mPageHeadIndex + ApiParamUtils.buildParamSuffix();

        } else {
            // Any other type returns without calling the callback at all.
            return;
        }

        Logger.debug( TAG , "getDiscoveryList url = " + url );

        EasyHttp.request( url , (RequestParams) null , new JsonObjectCallback() {
            @Override
            public void onSuccess( JSONObject object ) {
                Logger.debug( TAG , "onSuccess : " + object );
                // A null body, a parse failure and a null parse result all report the same error:
                // code 0 and the same message.
                if( object == null ) {
                    sendError( httpResponse , 0 , "加载失败" );
                    return;
                }

                RecommendResponse baseResponse = null;
                try {
                    baseResponse = mGson.fromJson( object.toString() , RecommendResponse.class );
                } catch ( Exception e ) {
                    sendError( httpResponse , 0 , "加载失败" );
                    return;
                }

                if( baseResponse == null ) {
                    sendError( httpResponse , 0 , "加载失败" );
                    return;
                }

                // Cursors move only after a usable reply, so a failed request leaves them
                // unchanged and a retry asks for the same page.
                if (type == 0) {
                    mPageHeadIndex = 1;
                    mPageFootIndex = 2;
                } else if (type == 1) {
                    mPageFootIndex ++;
                } else if (type ==2) {
                    mPageHeadIndex++;
                }

                // Tail pages (type 1) are not written to the cache.
                if (type == 0 || type == 2) {
                    saveCacheData( baseResponse );
                }

                RecommendEntity data = baseResponse.getData();
                sendSuccess( httpResponse , data );

                // The bound is updated after the callback runs, so it takes effect from the next
                // call. A missing or zero page count keeps the previous bound.
                if (data != null && data.getPageCount() > 0) {
                    mPageCount = data.getPageCount();
                }
            }

            @Override
            public void onFailure( Throwable t , String strMsg ) {
                sendError( httpResponse , 0 , "加载失败" );
            }

            @Override
            public void onStart() {
                super.onStart();
                sendStart( httpResponse );
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendFinish( httpResponse );
            }
        } );
    }
}
