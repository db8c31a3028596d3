/*
 * Wraps a native ad as a Video-typed list entry whose realVideo is false, so playlists and the
 * player skip it.
 */
package com.prirovik.freemusic.runtime.bean;

import com.facebook.ads.NativeAd;
import com.prirovik.freemusic.data.api.bean.Video;

public class AdVideo extends Video {
  private NativeAd ad;

  public AdVideo() {
  }

  public AdVideo(NativeAd ad) {
    this.ad = ad;
  }

  public NativeAd getAd() {
    return ad;
  }

  @Override
  public boolean realVideo() {
    return false;
  }

  /**
   * Example: 0 gives 0, 5 gives 1, 9 gives 2.
   */
  public static int adCountBucket(int count) {
    return count > 8 ? 2 : count > 0 ? 1 : 0;
  }
}
