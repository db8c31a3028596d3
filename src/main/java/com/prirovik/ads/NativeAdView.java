/*
 * A FrameLayout that shows one Facebook native ad, inflating one of two layouts depending on
 * FreeMusicApplication's isNewInstall flag. Built without an ad while isNewInstall is set, it lets
 * LockScreenPlayingActivity.AdHelper fill itself instead. Otherwise showAd inflates a layout,
 * fillAdView binds the title, call to action, icon, cover image and AdChoices control, and the
 * result replaces the frame's children.
 */
package com.prirovik.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.quateno.freemusicdownload.LockScreenPlayingActivity;
import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;

public class NativeAdView extends FrameLayout {

  private LayoutInflater inflater;

  private String nativeFacebookId = "";
  private String nativeAdmobId = "";
  private boolean loadFromCache = true;
  private int adWidth = 0;

  public NativeAdView(Context context, NativeAd nativeAd) {
    super(context);
    if (nativeAd == null && FreeMusicApplication.getInstance().isNewInstall) {
      inflater = LayoutInflater.from(context);
      LockScreenPlayingActivity.AdHelper.getAdView(context, this);
    } else {
      inflater = LayoutInflater.from(context);
      showAd(nativeAd);
    }
  }

  public void setLoadFromCache(boolean loadFromCache) {
    this.loadFromCache = loadFromCache;
  }

  public void setNativeFacebookId(String nativeFacebookId) {
    this.nativeFacebookId = nativeFacebookId;
  }

  public void setNativeAdmobId(String nativeAdmobId) {
    this.nativeAdmobId = nativeAdmobId;
  }

  public void showAd(NativeAd nativeAd) {
    if (adWidth == 0) {
      // Computed once from the screen width; later calls keep the first value.
      adWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    View view = FreeMusicApplication.getInstance().isNewInstall ? inflater.inflate(R.layout.facebook_ad_layout_youtube, null) : inflater.inflate(R.layout.native_facebook, null);

    fillAdView(nativeAd, view);
    // Clearing first means repeated showAd calls leave exactly one layout child.
    removeAllViews();
    addView(view);
  }


  /**
   * A null ad leaves the view untouched. Each call inserts another AdChoicesView at index 0 of the
   * container.
   */
  public void fillAdView(NativeAd nativeAd, final View view) {
    if (nativeAd != null) {
      ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
      TextView nativeAdTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
      Button nativeAdCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
      ImageView nativeAdCoverImage = (ImageView) view.findViewById(R.id.nativeAdImage);
      ViewGroup adChoiceContainer = (ViewGroup) view.findViewById(R.id.ad_choice_container);

      nativeAdTitle.setText(nativeAd.getAdTitle());
      nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
      AdChoicesView adChoicesView =
          new AdChoicesView(getContext(), nativeAd, true);

      adChoiceContainer.addView(adChoicesView, 0);
      NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
      NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), nativeAdCoverImage);
      // Registers the whole inflated layout with the ad for click and impression handling.
      nativeAd.registerViewForInteraction(view);
    }
  }

}
