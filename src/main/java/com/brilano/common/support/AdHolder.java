/*
 * Holds process-wide static slots for ad objects and a preferences handle, all null until other
 * code assigns them; AppSettings reads sharedPreferences from here for the UUID.
 */
package com.brilano.common.support;

import android.content.SharedPreferences;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;

public class AdHolder {
    public static SharedPreferences sharedPreferences;

    public static AdLoader.Builder adLoaderBuilder;
    public static AdLoader adLoader;
    public static NativeAd nativeAd;
    public static View adView;

    static {
        sharedPreferences = null;

        adLoaderBuilder = null;
        adLoader = null;
        nativeAd = null;
        adView = null;
    }
}
