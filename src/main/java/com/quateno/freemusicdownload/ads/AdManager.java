package com.quateno.freemusicdownload.ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Mobile Ads set-up for the track UI's main screen, whose interstitials come from
 * com.brilano.common.support.AdManager.
 */
public class AdManager {
    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the Mobile Ads SDK with the app's AdMob id before the screen's ads are built.
     */
    public void initialize() {
        MobileAds.initialize(activity, "YOUR_ADMOB_ID");
    }
}
