/*
 * Process-wide static holder for the Application and app metadata, filled by init. Until init runs
 * the getters return null or false, and a later call overwrites every value.
 */
package com.prirovik.http.util;

import android.app.Application;

public class AppInfo {
    private static Application application;
    private static String appName;
    private static String versionName;
    private static String appKey;
    private static String flavor;
    private static boolean debuggable;

    public static void init(Application application, String appName, String versionName, String appKey, String flavor, boolean debuggable) {
        // Values are stored exactly as given, with no null checks.
        AppInfo.application = application;
        AppInfo.appName = appName;
        AppInfo.versionName = versionName;
        AppInfo.appKey = appKey;
        AppInfo.flavor = flavor;
        AppInfo.debuggable = debuggable;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }
}
