/*
 * Loads one native app-install ad from the Google Mobile Ads SDK into a static cache, decides
 * whether that cached ad may still be handed out, and binds it into a layout. preload starts an
 * asynchronous request. Its loaded callback stores the ad in cachedAd and records the load time in
 * AppSettings, and opening the ad sends an "Action_Ad_Clicked" broadcast. getCachedAd asks
 * shouldLoad, which reads that same timestamp and the lock-screen setting, whether the cache is
 * due for replacement. populateAdView copies the ad's headline, call to action, icon and optional
 * media into the views of a given frame.
 */
package com.prirovik.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.quateno.freemusicdownload.R;
import com.brilano.common.support.AppSettings;

public class AdMobAppInstallHelper {
  /**
   * Shared by every caller; only the load callback writes it and only getCachedAd reads it.
   */
  private static NativeAppInstallAd cachedAd;

  public static void preload(final Context context) {
    try {
      // Any exception while building or starting the request lands in the catch below and is only
      // printed, so a failed preload leaves the earlier cached ad in place.
      AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_ADMOB_AD_UNIT_ID");
      builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
          Log.d("zwtad", "admob preload ad app install ad loaded");
          AdMobAppInstallHelper.cachedAd = appInstallAd;
          // shouldLoad measures the cached ad's age from this timestamp.
          AppSettings.getInstance(context).setLastPreloadPlayingAdTime(System.currentTimeMillis());
        }
      });

      builder.withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          Log.d("zwtad", "admob preload ad failed to load" + errorCode);
        }

        @Override
        public void onAdLoaded() {
          Log.d("zwtad", "admob preload ad loaded");
          super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
          Log.d("zwtad", "admob preload ad opened");
          super.onAdOpened();
          context.sendBroadcast(new Intent("Action_Ad_Clicked"));
        }
      });
      AdRequest.Builder adRequest = new AdRequest.Builder();
      adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
      builder.build().loadAd(adRequest.build());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns true when the cache should be refreshed. It returns false when lock-screen playing is
   * off and true when nothing is cached. Otherwise it returns true only after more than 3,600,000
   * ms (one hour). Example: an ad loaded 30 minutes ago is 1,800,000 ms old, not over the limit,
   * so the result is false.
   */
  private static boolean shouldLoad(Context context) {
    if (!AppSettings.getInstance(context).isLockScreenPlayingEnabled()) {
      return false;
    }
    if (cachedAd != null) {
      return (System.currentTimeMillis() - AppSettings.getInstance(context).getLastPreloadPlayingAdTime()) > 60 * 60 * 1000;
    }
    return true;
  }

  /**
   * Gives null whenever a refresh is due. With lock-screen playing disabled, shouldLoad returns
   * false, so cachedAd is returned as it stands and may itself be null.
   */
  public static NativeAppInstallAd getCachedAd(Context context) {
    return shouldLoad(context) ? null : cachedAd;
  }

  /**
   * adView must contain a NativeAppInstallAdView with the app-install child ids. The headline,
   * call-to-action and icon views are cast without checks, while the media view is optional.
   */
  public static void populateAdView(NativeAppInstallAd appInstallAd, FrameLayout adView) {
    appInstallAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

      @Override
      public void onVideoEnd() {

        super.onVideoEnd();
      }
    });


    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView.findViewById(R.id.nativeAppInstall);

    appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
    appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
    appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
    MediaView mediaView = (MediaView) appInstallAdView.findViewById(R.id.appinstall_media);
    if (mediaView != null) {
      appInstallAdView.setMediaView(mediaView);
    }

    ((TextView) appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
    ((Button) appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());

    // An ad without an icon drawable hides the icon view with INVISIBLE, so the view still takes
    // up its layout space.
    if (appInstallAd.getIcon() != null && appInstallAd.getIcon().getDrawable() != null) {
      ((ImageView) appInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
    } else {
      appInstallAdView.getIconView().setVisibility(View.INVISIBLE);
    }

    // The ad is attached only after every asset view has been assigned and filled.
    appInstallAdView.setNativeAd(appInstallAd);
  }


}
