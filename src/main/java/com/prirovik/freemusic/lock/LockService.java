/*
 * Registers a receiver for screen-off broadcasts while the service lives, and unregisters it when
 * the service is destroyed. On each screen-off it checks the cached play state and the lock
 * preference. When both hold, it starts the lock screen activity.
 */
package com.prirovik.freemusic.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.runtime.AppRuntime;

/**
 * Watches the screen: when it turns off while a video plays and the lock-on-playing preference is
 * on, LockScreenActivity is shown over the keyguard.
 */
public class LockService extends Service {
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Launches only when the cached play state equals 1 and the preference is set. The
            // preference is read fresh on each broadcast, so a change applies at the next
            // screen-off.
            if (AppRuntime.getInstance().getCache().getPlayState() == 1
                    && new AppPreferences(context).getLockOnPlaying().get()) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // Needed because the start comes from a receiver context rather than an activity.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen-off broadcasts reach only receivers registered in code, so the receiver lives
        // exactly as long as the service.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; leaving it registered would leak the receiver.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is meant to be started, not bound; it offers no binding.
        return null;
    }
}
