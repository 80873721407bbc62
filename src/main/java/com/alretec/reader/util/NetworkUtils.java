/*
 * isNetworkAvailable, isConnected and isNetworkConnected all return the same CommonMethod result,
 * so callers can use any of the three.
 */
package com.alretec.reader.util;

/**
 * Whether any network is connected (see CommonMethod.isNetworkConnected).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return CommonMethod.isNetworkConnected();
    }

    public static boolean isConnected() { return isNetworkAvailable(); }

    public static boolean isNetworkConnected() { return isNetworkAvailable(); }
}
