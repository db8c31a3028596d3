/*
 * Lazily creates a single keyguard lock from the application context and hands it out. Callers
 * disable and re-enable the keyguard through that same object.
 */
package com.prirovik.freemusic.lock;

import android.app.KeyguardManager;
import android.content.Context;

import com.prirovik.freemusic.FreeMusicApplication;

/**
 * Holds the app's one keyguard lock, so reenableKeyguard undoes the disableKeyguard made earlier.
 */
public class LockScreenHelper {
    private static KeyguardManager.KeyguardLock keyguardLock;

    public static synchronized KeyguardManager.KeyguardLock getKeyguardLock() {
        // Synchronized on the class, so concurrent first calls still create only one lock.
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) FreeMusicApplication.getAppContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("LockScreen");
        }
        return keyguardLock;
    }
}
