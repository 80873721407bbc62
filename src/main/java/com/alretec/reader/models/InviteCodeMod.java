/*
 * Keeps one random UUID per install in shared preferences under "khaos". createKhaos writes it
 * only when it is absent, KhaosJudgement returns it or null, and sendInviteCode posts it only once
 * it exists. createKhaos therefore has to run before the other two have anything to work with.
 */
package com.alretec.reader.models;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.km.easyhttp.EasyHttp;

import org.json.JSONException;

import java.util.UUID;

/**
 * 邀请码：本机的设备标记（khaos），供网页（JsToJava.Khaos）与免费赠书校验使用；登录后上报给服务器，
 * 以便把在本机发生的邀请记到该账号。
 */
public class InviteCodeMod {

    private static final String KEY_KHAOS = "khaos";
    private static InviteCodeMod instance;

    private InviteCodeMod() {
    }

    public static InviteCodeMod getInstance() {
        if (instance == null) {
            instance = new InviteCodeMod();
        }
        return instance;
    }

    /** Creates the device mark once; later calls keep it. */
    public void createKhaos() {
        SharedPreferences sp = MainApplication.getSharePrefer();
        // A missing key and an empty stored value both count as absent, so either one gets a fresh
        // UUID.
        if (TextUtils.isEmpty(sp.getString(KEY_KHAOS, ""))) {
            sp.edit().putString(KEY_KHAOS, UUID.randomUUID().toString()).commit();
        }
    }

    /** The device mark, or null before createKhaos has run. */
    public String KhaosJudgement() {
        String khaos = MainApplication.getSharePrefer().getString(KEY_KHAOS, "");
        // An empty string is turned into null so callers test for one case only.
        return TextUtils.isEmpty(khaos) ? null : khaos;
    }

    public void sendInviteCode() {
        String khaos = KhaosJudgement();
        if (khaos == null) {
            return;
        }
        try {
            // The post has no callback, so the server's reply is not looked at; the JSONException
            // can only come from building the request body.
            EasyHttp.post(ApiParamUtils.buildActionUrl("invite", "sendInviteCode"), ApiParamUtils.buildDataRequest(khaos), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
