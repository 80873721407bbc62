/*
 * Sends the user check-in request to the server and reports the outcome to a RequestCallback.
 * Start, finish, success and error all go through the BaseMod send helpers, and a successful reply
 * is parsed with Gson into a SignResponse.
 */
package com.alretec.reader.models;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.response.SignResponse;
import com.alretec.reader.util.Logger;
import com.google.gson.Gson;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.JsonObjectCallback;
import com.km.easyhttp.request.RequestParams;

import org.json.JSONObject;

public class SignMod extends BaseMod
{
    public static final String TAG = "SignMod";
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static SignMod instance = null;
    private Gson mGson = null;

    private SignMod()
    {
        mGson = MainApplication.getGson();
    }

    public static SignMod getInstance()
    {
        if ( instance == null )
        {
            instance = new SignMod();
        }
        return instance;
    }

    /**
     * The URL carries everything; no request parameters are sent. On success the whole
     * SignResponse reaches the caller, not just its data part.
     */
    public void sign( final RequestCallback httpResponse )
    {
        String url = ApiParamUtils.buildActionUrl( "user" , "apiCheckin" ) + ApiParamUtils.buildParamSuffix();
        EasyHttp.request( url , (RequestParams) null , new JsonObjectCallback()
        {
            @Override
            public void onSuccess( JSONObject object )
            {
                Logger.debug( TAG , "onSuccess : " + object );
                // A null body, a parse failure and a null parse result all give the same error:
                // code 0 and the same message.
                if ( object == null )
                {
                    sendError( httpResponse , 0 , "加载失败" );
                    return;
                }

                SignResponse signResponse = null;
                try
                {
                    signResponse = mGson.fromJson( object.toString() , SignResponse.class );
                }
                catch ( Exception e )
                {
                    sendError( httpResponse , 0 , "加载失败" );
                    return;
                }

                if ( signResponse == null )
                {
                    sendError( httpResponse , 0 , "加载失败" );
                    return;
                }

                sendSuccess( httpResponse , signResponse );
            }

            @Override
            public void onFailure( Throwable t , String strMsg )
            {
                // Network failure is reported as the same error as a bad body, so callers cannot
                // tell the two apart.
                Logger.debug( TAG , "onFailure1" );
                sendError( httpResponse , 0 , "加载失败" );
            }

            @Override
            public void onStart()
            {
                Logger.debug( TAG , "onStart" );
                super.onStart();
                // The callback's start and finish notices come from the HTTP library's own
                // onStart/onFinish hooks.
                sendStart( httpResponse );
            }

            @Override
            public void onFinish()
            {
                Logger.debug( TAG , "onFinish" );
                super.onFinish();
                sendFinish( httpResponse );
            }
        } );
    }
}
