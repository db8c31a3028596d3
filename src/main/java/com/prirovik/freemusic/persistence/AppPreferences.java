/*
 * Typed accessors over one private SharedPreferences file, built on the AndroidAnnotations helper.
 * Each getter returns a field object tied to a fixed key and a default value. Reading or writing
 * goes through that field, as in getLastPlaying().put(id).
 */
package com.prirovik.freemusic.persistence;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences extends SharedPreferencesHelper {

    public AppPreferences(Context context) {
        // Every instance opens the same named file. Separate AppPreferences objects in one process
        // therefore read and write the same values.
        super(context.getSharedPreferences("FreeMusicSharePreferences", Context.MODE_PRIVATE));
    }

    public StringPrefField getLastPlaying() {
        // The empty string is returned when nothing has been stored under this key.
        return stringField("lastPlaying", "");
    }

    public BooleanPrefField getNotShowPolicyAgain() {
        return booleanField("notShowPolicyAgain", false);
    }

    public IntPrefField getRatingCount() {
        return intField("ratingCount", 0);
    }

    public BooleanPrefField getAlreadyRating() {
        return booleanField("alreadyRating", false);
    }

    public BooleanPrefField getIsShowedFloat() {
        return booleanField("isShowedFloat", false);
    }

    public LongPrefField getCurrentRatingTime() {
        return longField("currentRatingTime", 0L);
    }

    public BooleanPrefField getAlreadyShowTip() {
        return booleanField("alreadyShowTip", false);
    }

    public BooleanPrefField getLockScreenShow() {
        // Of the boolean flags here, this is the only one that defaults to true.
        return booleanField("lockScreenShow", true);
    }

    public BooleanPrefField getGotItLockScreenShow() {
        return booleanField("gotItLockScreenShow", false);
    }

    public BooleanPrefField getLockOnPlaying() {
        return booleanField("lockOnPlaying", false);
    }

    /**
     * Both of these int coordinates read as 0 until they are written.
     */
    public IntPrefField getCloseFloatX() {
        return intField("closeFloatX", 0);
    }

    public IntPrefField getCloseFloatY() {
        return intField("closeFloatY", 0);
    }
}
