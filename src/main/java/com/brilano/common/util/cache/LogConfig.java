/*
 * Holds logging switches as statics and a per-instance tag defaulting to CommonLog.
 */
package com.brilano.common.util.cache;

import android.util.Log;

public class LogConfig {
    public static boolean enabled = true;
    public static int logLevel = Log.VERBOSE;
    private String tag = "CommonLog";

    public void setTag(String tag) {
        this.tag = tag;
    }
}
