package com.prirovik.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.quateno.freemusicdownload.LockScreenPlayingActivity;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdManager {

  private static FacebookNativeAdManager instance = null;

  private Context context;
  private SharedPreferences prefs = null;

  /**
   * An id's position in this list is its slot index in cachedViews and in the preference keys.
   */
  private List<String> placementIds = new ArrayList<String>();

  /**
   * Null until the first preloadAds; after that it has one entry per placement, where null means
   * no usable ad.
   */
  private List<NativeAdView> cachedViews = null;


  private FacebookNativeAdManager() {
  }

  public static synchronized FacebookNativeAdManager getInstance() {
    if (instance == null) {
      instance = new FacebookNativeAdManager();
    }
    return instance;
  }

  public FacebookNativeAdManager init(Context context) {
    this.context = context;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return this;
  }

  public FacebookNativeAdManager addTestDevice(String id) {
    AdSettings.addTestDevice(id);
    return this;
  }

  public FacebookNativeAdManager addPlacementId(String id) {
    placementIds.add(id);
    return this;
  }

  public synchronized void preloadAds() {
    // When placements outnumber slots, the list is rebuilt with all-null slots, which also drops
    // every view cached so far.
    if (cachedViews == null || cachedViews.size() < placementIds.size()) {
      cachedViews = new ArrayList<NativeAdView>(placementIds.size());
      for (int i = 0; i < placementIds.size(); i++) {
        cachedViews.add(i, null);
      }
    }

    for (int i = 0; i < placementIds.size(); i++) {
      long lastTime = prefs.getLong("lastNativeFBAdTime_" + i, 0);
      // Loads when the slot is empty or more than 3,600,000 ms have passed. A missing preference
      // reads as 0, which makes the age huge, so that slot loads too.
      if (cachedViews.get(i) == null || System.currentTimeMillis() - lastTime > 1000 * 60 * 60) {
        NativeAd nativeAd = new NativeAd(context, placementIds.get(i));
        final int index = i;
        nativeAd.setAdListener(new AdListener() {

          @Override
          public void onError(Ad ad, AdError error) {
            // A failed load empties the slot and asks the lock-screen ad helper to preload its own
            // ad instead.
            cachedViews.set(index, null);
            LockScreenPlayingActivity.AdHelper.preloadAd(context);
          }

          @Override
          public void onAdLoaded(Ad ad) {
            long now = System.currentTimeMillis();
            // commit writes synchronously, so the timestamp is stored before the new view fills
            // the slot.
            prefs.edit().putLong("lastNativeFBAdTime_" + index, now).commit();
            cachedViews.set(index, new NativeAdView(context, (NativeAd) ad));
          }

          @Override
          public void onAdClicked(Ad ad) {
            Log.d("test", "ad manager onAdClicked");
          }

          @Override
          public void onLoggingImpression(Ad ad) {
          }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
      }
    }
  }

  /**
   * Expects preloadAds to have run at least once, so that cachedViews has a slot for every
   * placement.
   */
  public synchronized ArrayList<NativeAdView> getNativeAds() {
    ArrayList<NativeAdView> views = new ArrayList<NativeAdView>();
    for (int i = 0; i < placementIds.size(); i++) {
      long lastTime = prefs.getLong("lastNativeFBAdTime_" + i, 0);
      // Stale or empty slots get a new view filled by AdHelper. When getAdView returns null or
      // throws, that slot adds nothing, so the result can be shorter than placementIds.
      if(cachedViews.get(i) == null
          || System.currentTimeMillis() - lastTime >= 1000 * 60 * 60) {
        try {
          NativeAdView view = new NativeAdView(context, null);
          if ( LockScreenPlayingActivity.AdHelper.getAdView(context, view) != null) {
            views.add(view);
          }
        } catch (Exception e){}
      }
      else
        views.add(cachedViews.get(i));
    }

    // Refreshing after the list is built means stale slots are reloaded for the next call, not
    // this one.
    preloadAds();

    return views;
  }
}
