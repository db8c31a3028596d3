// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.AdListener:
// the callbacks an ad reports its load, open and close through. Every method does nothing by itself.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
