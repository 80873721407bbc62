package com.zendevan.library;

/**
 * Switches of the user-center client.
 */
public class UserCenterConfig {
    /** Debug mode as the app sets it. */
    public static boolean isDebug;
    /** Logs each request and answer when on. */
    public static boolean isLogEnabled;
    /** Debug mode as UserCenter.init sets it. */
    public static boolean debug;
    /** Runs the client-side field checks of the builders when on. */
    public static boolean validate;
}
