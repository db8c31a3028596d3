// Stand-in for the Facebook SDK com.facebook.appevents.AppEventsLogger (app events): the activation is
// only logged locally; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activateApp(application, null);
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "app activated: " + context.getPackageName() + " " + applicationId);
    }
}
