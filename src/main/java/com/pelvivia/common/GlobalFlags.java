/*
 * Two process-wide switches, read and written through Statistics.
 */
package com.pelvivia.common;

public class GlobalFlags {

    //是否发送已安装app的信息
    public static boolean sendInstallInfo = false;

    /**
     * 是否是调试模式
     */
    public static boolean debugMode = false;

}
