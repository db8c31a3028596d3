/*
 * Lazily creates the single instance behind BackgroundThreadHelper.getInstance and stores the
 * application context of the context passed on the first call. Later calls ignore their argument
 * and return the same instance.
 */
package com.prirovik.freemusic.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This class maintains the application context
 */
public final class ApplicationBackgroundThread extends BackgroundThreadHelper {

    private static ApplicationBackgroundThread instance;

    private Context appContext;

    public static ApplicationBackgroundThread createInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ApplicationBackgroundThread(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    /**
     * The implicit super() runs first, so the handlers and the background thread exist before the
     * context is stored.
     */
    private ApplicationBackgroundThread(Context appContext) {
        this.appContext = appContext;
    }

    private void initialize() {
    }

}
