/*
 * Keeps one Facebook native ad slot per registered placement id, loads the slots in the background
 * and hands loaded ads out to callers. The singleton is configured by chaining calls: init (stores
 * the context and default SharedPreferences), then addTestDevice and addPlacementId, then loadAds.
 * init must run first, because both loadAds and takeAds read the preferences. Each slot's last
 * successful load time is saved under "lastTubeNativeFBAdTime_" plus its index. A slot is fetched
 * again when it is empty or when that time is more than an hour old. takeAds empties the slots it
 * hands out and then calls loadAds to fill them again.
 */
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

public class AdManager {
    private static AdManager instance = null;
    
    private SharedPreferences preferences = null;
    private List<String> placementIds = new ArrayList<String>();
    private List<NativeAd> nativeAds = null;

    private Context context;

    private AdManager() {

    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdManager init(Context context) {
        this.context = context;
        // load tube ad preference
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    public AdManager addTestDevice(String testDevice) {
        AdSettings.addTestDevice(testDevice);
        return this;
    }
    public AdManager addPlacementId(String placementId) {
        placementIds.add(placementId);
        return this;
    }

    public synchronized void loadAds() {
        // The slot list is rebuilt only when it is missing or shorter than the placement list, and
        // a rebuild drops every ad already loaded. For example, if 3 slots exist and 5 ids are now
        // registered, the list becomes 5 nulls.
        if (nativeAds == null || nativeAds.size() < placementIds.size()) {
            nativeAds = new ArrayList<NativeAd>(placementIds.size());
            for (int i = 0; i < placementIds.size(); i++) {
                // The capacity argument alone leaves the size at 0, so each index is filled with
                // null to make get(i) and set(i) valid.
                nativeAds.add(i, null);
            }
        }
        for (int i = 0; i < placementIds.size(); i++) {
            // The default of 0 makes a slot that has never loaded count as stale.
            long lastTubeNativeFBAdTime = preferences.getLong("lastTubeNativeFBAdTime_" + i, 0);
            if (nativeAds.get(i) == null ||
                    (System.currentTimeMillis() - lastTubeNativeFBAdTime) > 60 * 60 * 1000) {
                NativeAd ad = new NativeAd(context, placementIds.get(i));
                // The listener captures this final copy of the loop index, so each callback writes
                // to its own slot.
                final int index = i;
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Clearing the slot on error makes the next loadAds try this placement
                        // again.
                        nativeAds.set(index, null);
                        LockScreenPlayingActivity.AdHelper.getAdView(context);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // commit writes the timestamp synchronously before the ad is stored.
                        // takeAds and loadAds then treat the slot as fresh for the next hour.
                        preferences.edit().putLong("lastTubeNativeFBAdTime_" + index,
                                System.currentTimeMillis()).commit();
                        nativeAds.set(index, (NativeAd) ad);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d("test", "ad manager onAdClicked");
                        return;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        return;
                    }
                });
                // MediaCacheFlag.ALL asks the SDK to prefetch all of the ad's media before
                // reporting it as loaded.
                ad.loadAd(NativeAd.MediaCacheFlag.ALL);
            }
        }
    }

    /**
     * Returns up to takeCount entries, taken from the slots in index order, and some entries may
     * be null. Because the count is checked only after an add, a takeCount of 0 or less still
     * yields one entry. loadAds must have run before this, because nativeAds is read directly.
     */
    public synchronized ArrayList<NativeAd> takeAds(int takeCount) {
        ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
        for (int i = 0; i < placementIds.size(); i++) {
            long lastTubeNativeFBAdTime = preferences.getLong("lastTubeNativeFBAdTime_" + i, 0);
            // The staleness test here uses >=, so an ad that is exactly one hour old is replaced
            // rather than handed out.
            if (nativeAds.get(i) == null ||
                    (System.currentTimeMillis() - lastTubeNativeFBAdTime) >= 60 * 60 * 1000) {
                try {
                    NativeAdView ad = new NativeAdView(context, null);
                    if (LockScreenPlayingActivity.AdHelper.getAdView(context, ad) != null) {
                        // A null placeholder counts toward takeCount, so callers must handle null
                        // entries.
                        ads.add(null);
                        if (ads.size() >= takeCount) {
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }else {
                ads.add(nativeAds.get(i));
                // The slot is cleared so the same ad is never returned twice, and so the loadAds
                // call below refetches it.
                nativeAds.set(i, null);
                if (ads.size() >= takeCount) {
                    break;
                }
            }
        }
        // Refills every slot that was emptied above or that is still empty or stale.
        loadAds();
        return ads;
    }
}
