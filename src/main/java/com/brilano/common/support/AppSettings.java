/*
 * Wraps the app's default shared preferences behind a lazily created singleton, with typed getters
 * and setters for lock-screen flags, a preload timestamp, cached data and a client ID. The
 * constructor stores the preferences and context in static fields, so getInstance must run before
 * instance methods use prefs. The UUID methods instead use AdHolder.sharedPreferences, which other
 * code has to set first.
 */
package com.brilano.common.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class AppSettings {
    private static SharedPreferences prefs;
    private static AppSettings instance;
    private static Context appContext;

    /**
     * Public, so calling it directly also replaces the static prefs and context that the singleton
     * shares.
     */
    public AppSettings(Context context) {
        super();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appContext = context;
    }

    /**
     * The first caller's application context fixes the instance; later calls ignore their context
     * argument.
     */
    public static final AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    public void setLockScreenPlayingEnabled(boolean enable) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lock_screen_playing_enabled", enable);
        editor.apply();
    }

    public boolean isLockScreenPlayingEnabled() {
        return prefs.getBoolean("lock_screen_playing_enabled", false);
    }

    public void setLockScreenTip(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lock_screen_tip", val);
        editor.apply();
    }

    public boolean isLockScreenTip() {
        return prefs.getBoolean("lock_screen_tip", false);
    }

    public long getLastPreloadPlayingAdTime() {
        if (prefs != null) {
            return prefs.getLong("lastPreloadPlayingAdTime", 0l);
        }
        return 0l;
    }

    public long setLastPreloadPlayingAdTime(long time) {
        if (prefs != null) {
            // commit writes synchronously and blocks the caller, unlike apply in the flag setters.
            prefs.edit().putLong("lastPreloadPlayingAdTime", time).commit();
        }
        return 0l;
    }

    public long putLong(String key, long time) {
        if (prefs != null) {
            prefs.edit().putLong(key, time).commit();
        }
        return 0l;
    }

    public long getLong(String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        } else {
            return 0;
        }
    }

    public void setCachedData(String data) {
        if (prefs != null) {
            prefs.edit().putString("cachedData", data).apply();
        }
    }

    public String getCachedData() {
        String data = "";
        if (prefs != null) {
            data = prefs.getString("cachedData", "");
        }
        return data;
    }

    public void setSoundClientId(String clientId) {
        if (prefs != null) {
            prefs.edit().putString("soundClientId", clientId).apply();
        }
    }

    public String getSoundClientId() {
        String clientId = "";
        if (prefs != null) {
            clientId = prefs.getString("soundClientId", "");
        }
        return clientId;
    }

    /**
     * On first read, when the stored value is empty, generates and stores a random UUID; when
     * AdHolder.sharedPreferences is null it returns an empty string and stores nothing.
     */
    public String getUuid() {
        String uuid = "";
        if (AdHolder.sharedPreferences != null) {
            uuid = AdHolder.sharedPreferences.getString("uuid", "");
            if (uuid.equals("")) {
                uuid = UUID.randomUUID().toString();
                setUuid(uuid);
            }
        }
        return uuid;
    }

    public boolean setUuid(String uuid) {
        boolean result = false;
        if (AdHolder.sharedPreferences != null) {
            // commit reports whether the write reached storage; false is also returned when no
            // preferences are set.
            result = AdHolder.sharedPreferences.edit().putString("uuid", uuid).commit();
        }
        return result;
    }
}
