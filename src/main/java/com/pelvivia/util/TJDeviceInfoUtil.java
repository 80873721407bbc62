/*
 * Builds device identifiers from telephony, Wi-Fi, settings and display services. Each lookup that
 * can fail is wrapped so a refusal becomes "" through orEmpty or a catch. getUID combines several
 * of these into one MD5 digest through SignUtil. getUuid instead keeps a random id in the
 * tj2345_common preferences, so it survives restarts but not a reinstall or data wipe.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device identifiers for the statistics payload. Values the device refuses (no permission, no
 * SIM, no Wi-Fi) are "".
 */
public class TJDeviceInfoUtil {

    /** A new random session id. */
    public static String getSessionId() {
        // Dropping the hyphens leaves 32 hex digits. A new id comes back on every call, so callers
        // must keep it if one session needs one id.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** "WIDTHxHEIGHT" in pixels. */
    public static String getDeviceResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080-wide and 1920-high display gives "1080x1920". The values come from
        // the current display metrics.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static boolean isSystemApp(Context context) {
        // Tests only the FLAG_SYSTEM bit of the app's flags; any other bits set do not matter.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null id both give "".
            return orEmpty(tm == null ? null : tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            // The application context is used for the Wi-Fi service, so the lookup does not depend
            // on the context passed in.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return orEmpty(info == null ? null : info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getICCID(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return orEmpty(tm == null ? null : tm.getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's id from its hardware identifiers: the digest of IMEI, Android id and MAC. */
    public static String getUID(Context context) {
        // Build.SERIAL joins the other three values. The "|" separators keep each part in its
        // place when some are empty: an empty IMEI and MAC still give "|id||serial", which differs
        // from "id|||serial".
        return SignUtil.digest(getIMEI(context) + "|" + getAndroidID(context) + "|" + getMac(context) + "|" + Build.SERIAL);
    }

    /** An id made once per installation and kept in tj2345_common. */
    public static synchronized String getUuid(Context context) {
        // synchronized keeps two threads from both seeing "" and saving two different ids. commit
        // writes the value before the method returns.
        SharedPreferences sp = PrefsUtil.getByName(context, "tj2345_common");
        String uuid = sp.getString("uuid", "");
        if (uuid.length() == 0) {
            // Unlike getSessionId, this keeps the hyphens, so the id is 36 characters.
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getAndroidID(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps null to "" so callers of the getters never see null.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
