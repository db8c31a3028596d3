// Stand-in for Flurry Analytics com.flurry.android.FlurryAgent: keeps the key and the session count and
// writes events to the local log when logging is on; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static boolean logEnabled = true;
    private static String apiKey;
    private static int sessions;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.d("FlurryAgent", "event: " + eventId);
        }
    }
}
