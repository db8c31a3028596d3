// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.formats.NativeAppInstallAd:
// the type of a loaded app-install ad. The stand-in loader never delivers one (no fill).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAppInstallAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract VideoController getVideoController();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
