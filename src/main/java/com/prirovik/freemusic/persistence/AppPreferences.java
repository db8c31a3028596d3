package com.prirovik.freemusic.persistence;

import android.content.Context;

import d.a.a.a.f;
import d.a.a.a.g;

/**
 * Typed accessors over the private FreeMusicSharePreferences file. The second argument to each
 * call is the default used when the key is missing.
 */
public final class AppPreferences extends f {

    public AppPreferences(Context context) {
        super(context.getSharedPreferences("FreeMusicSharePreferences", Context.MODE_PRIVATE));
    }

    public g getLastPlaying() {
        return a("lastPlaying", "");
    }

    public d.a.a.a.b_2 getNotShowPolicyAgain() {
        return a("notShowPolicyAgain", false);
    }

    public d.a.a.a.c_2 getRatingCount() {
        return a("ratingCount", 0);
    }

    public d.a.a.a.b_2 getAlreadyRating() {
        return a("alreadyRating", false);
    }

    public d.a.a.a.b_2 getIsShowedFloat() {
        return a("isShowedFloat", false);
    }

    public d.a.a.a.d_2 getCurrentRatingTime() {
        return a("currentRatingTime", 0L);
    }

    public d.a.a.a.b_2 getAlreadyShowTip() {
        return a("alreadyShowTip", false);
    }

    /**
     * This is the only flag that defaults to true, so the lock screen shows until the user turns
     * it off.
     */
    public d.a.a.a.b_2 getLockScreenShow() {
        return a("lockScreenShow", true);
    }

    public d.a.a.a.b_2 getGotItLockScreenShow() {
        return a("gotItLockScreenShow", false);
    }

    public d.a.a.a.b_2 getLockOnPlaying() {
        return a("lockOnPlaying", false);
    }

    /**
     * The saved float close position starts at (0, 0) until it is stored.
     */
    public d.a.a.a.c_2 getCloseFloatX() {
        return a("closeFloatX", 0);
    }

    public d.a.a.a.c_2 getCloseFloatY() {
        return a("closeFloatY", 0);
    }
}
