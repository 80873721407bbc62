/*
 * Reads app and device facts through Android services: manifest meta-data, the network type as a
 * label, the subscriber id, and whether a network is connected or available. Most methods catch
 * failures and fall back to "", false or null. getAccessType is the exception, since it indexes a
 * table with a value from NetworkUtils and catches nothing.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.km.easyhttp.util.NetworkUtils;

public class AppMetaUtil {

    /** A manifest meta-data value as text; "" when missing. */
    public static String getMetaData(Context context, String key) {
        // Any failure, including the package not being found, lands in the catch and yields "".
        // String.valueOf turns non-text meta-data into text, so an integer 5 becomes "5" and a
        // boolean becomes "true".
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** By NetworkUtils' network type (0 none ... 5 Wi-Fi). */
    private static final String[] ACCESS_TYPES = {"none", "mobile", "2g", "3g", "4g", "wifi"};

    /** "wifi", "2g", "3g", "4g", "mobile" (other mobile networks) or "none". */
    public static String getAccessType(Context context) {
        // The returned type is used directly as an index, so it must lie in 0..5. Any other value
        // throws ArrayIndexOutOfBoundsException, which is not caught here.
        return ACCESS_TYPES[NetworkUtils.getNetworkType(context)];
    }

    /** The subscriber id; "" without the permission or a SIM. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null id both give "".
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the active network is connected. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null active network, whether from no network, no service or an error in activeNetwork,
        // counts as not connected.
        return info != null && info.isConnected();
    }

    /** True when some network could be used (is available), connected or not. */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] infos = cm == null ? null : cm.getAllNetworkInfo();
            if (infos != null) {
                // Returns on the first available entry. It gives false when the array is null or
                // empty, the service is missing, or the call throws.
                for (NetworkInfo info : infos) {
                    if (info != null && info.isAvailable()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the service is missing or the lookup throws, so callers only need a null
     * check.
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
