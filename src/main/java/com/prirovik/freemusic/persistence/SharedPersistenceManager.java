/*
 * Holds the single PersistenceManager instance for the process. It is created on the first
 * getInstance call, using the application context. The database itself is opened by the superclass
 * constructor.
 */
package com.prirovik.freemusic.persistence;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharedPersistenceManager extends PersistenceManager {
    private Context context;
    private static SharedPersistenceManager instance;

    public static SharedPersistenceManager getInstance(Context context) {
        // Only the first call builds the instance. Later calls return it, whatever context they
        // pass.
        if (instance == null) {
            // The AndroidAnnotations view notifier is cleared while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SharedPersistenceManager(context.getApplicationContext());
            // This calls this class's own private, empty initDatabase, not the superclass method.
            // The database therefore opens only once, in the superclass constructor.
            instance.initDatabase();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private SharedPersistenceManager(Context context) {
        this.context = context;
    }

    private void initDatabase() {
        // the database is already opened by the superclass constructor
    }
}
