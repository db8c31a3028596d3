/*
 * Lazily creates the single runtime instance, bound to the application context. On the first call
 * it builds the instance with the androidannotations view-change notifier detached, then puts the
 * previous notifier back.
 */
package com.prirovik.freemusic.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationRuntime extends AppRuntime {
    private static ApplicationRuntime instance;

    private Context appContext;

    private ApplicationRuntime(Context context) {
        this.appContext = context;
    }

    public static ApplicationRuntime getInstance(Context context) {

        if (instance == null) {
            // clear the current scope state while creating the instance, then restore it
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any activity passed in as the caller's context.
            instance = new ApplicationRuntime(context.getApplicationContext());

            instance.loadPersistedData();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private void loadPersistedData() {
    }
}
