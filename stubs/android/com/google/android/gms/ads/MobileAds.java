// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.MobileAds:
// initialisation is only logged; nothing is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.d("Ads", "Mobile Ads initialised for " + applicationId);
    }
}
