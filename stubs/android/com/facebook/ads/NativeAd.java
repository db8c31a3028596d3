// Stand-in for Facebook Audience Network com.facebook.ads.NativeAd: every load ends in
// AdListener.onError(ad, AdError.NO_FILL) on the main thread, so no ad ever loads or shows.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private String adTitle;
    private String adCallToAction;
    private Image adIcon;
    private Image adCoverImage;
    private View registeredView;

    public enum MediaCacheFlag {
        ALL
    }

    /** An image of a loaded ad; none is ever loaded here. */
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag cacheFlag) {
        Log.d("FBAds", "no fill for placement " + placementId);
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    /** Null until an ad has loaded. */
    public String getAdTitle() {
        return adTitle;
    }

    /** Null until an ad has loaded. */
    public String getAdCallToAction() {
        return adCallToAction;
    }

    /** Null until an ad has loaded. */
    public Image getAdIcon() {
        return adIcon;
    }

    /** Null until an ad has loaded. */
    public Image getAdCoverImage() {
        return adCoverImage;
    }

    /** The stand-in has no image data, so the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }
}
