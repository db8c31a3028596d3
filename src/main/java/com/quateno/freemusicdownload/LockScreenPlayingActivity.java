package com.quateno.freemusicdownload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.prirovik.ads.AdMobAppInstallHelper;
import com.prirovik.ads.NativeAdView;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.player.PlaybackService;

/**
 * Shown over the lock screen when the screen goes off while a track plays (PlaybackService starts
 * it when lock-screen playing is on): the current track and an ad slot.
 */
public class LockScreenPlayingActivity extends Activity {

    /**
     * Ad views from the preloaded AdMob app-install ad of AdMobAppInstallHelper.
     */
    public static class AdHelper {

        /**
         * The cached ad in its layout, or null when there is none; then a new one is loaded for
         * the next call.
         */
        public static View getAdView(Context context) {
            NativeAppInstallAd ad = AdMobAppInstallHelper.getCachedAd(context);
            if (ad == null) {
                preloadAd(context);
                return null;
            }
            FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.lock_screen_ad, null);
            AdMobAppInstallHelper.populateAdView(ad, view);
            return view;
        }

        /**
         * Puts the cached ad into the given frame; returns null and leaves the frame as it is when
         * there is no ad.
         */
        public static View getAdView(Context context, NativeAdView adView) {
            View view = getAdView(context);
            if (view != null) {
                adView.removeAllViews();
                adView.addView(view);
            }
            return view;
        }

        public static void preloadAd(Context context) {
            if (AdMobAppInstallHelper.getCachedAd(context) == null) {
                AdMobAppInstallHelper.preload(context);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen_playing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Track track = PlaybackService.instance == null ? null : PlaybackService.instance.getCurrentTrack();
        if (track != null) {
            ((TextView) findViewById(R.id.track_title)).setText(track.title);
            ((TextView) findViewById(R.id.track_username)).setText(track.username);
            Bitmap bitmap = MainActivity.getTrackBitmap(track);
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.track_image)).setImageBitmap(bitmap);
            }
        }
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.lock_screen_ad_container);
        View adView = AdHelper.getAdView(this);
        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }
}
