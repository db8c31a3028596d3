// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.InterstitialAd:
// every load ends in AdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL), so no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(adUnitId, request, adListener);
    }

    /** Never true: no load is ever filled. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("Ads", "interstitial " + adUnitId + " not shown: it is not loaded");
    }
}
