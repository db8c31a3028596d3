// Stand-in for the Facebook SDK com.facebook.FacebookSdk: initialisation keeps the application context;
// nothing is sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
