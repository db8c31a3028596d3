/*
 * Fans playback events out to registered VideoPlayListener objects: subclasses call the notify
 * methods, and each one walks the inherited listeners list in registration order, calling the
 * matching callback on every listener.
 */
package com.prirovik.freemusic.runtime.core;

import com.prirovik.freemusic.data.api.bean.Video;

public abstract class VideoPlayNotifier extends ListenerRegistry<VideoPlayNotifier.VideoPlayListener> {
  /**
   * A listener added while shouldNotify holds gets onListChanged at once, so it need not wait for
   * the next change to see existing content.
   */
  @Override
  public void addListener(VideoPlayListener listener) {
    super.addListener(listener);

    if (shouldNotify()) {
      notifyListChanged();
    }
  }

  protected void notifyPlay(Video video, int position) {
    for (VideoPlayListener listener : listeners) {
      listener.onPlay(video, position);
    }
  }

  protected void notifyPaused() {
    for (VideoPlayListener listener : listeners) {
      listener.onPaused();
    }
  }

  protected void notifyResumed(Video video, int position) {
    for (VideoPlayListener listener : listeners) {
      listener.onResumed(video, position);
    }
  }

  protected void notifyListChanged() {
    for (VideoPlayListener listener : listeners) {
      listener.onListChanged();
    }
  }

  protected abstract boolean shouldNotify();

  public interface VideoPlayListener {
    void onPlay(Video video, int position);

    void onResumed(Video video, int position);

    void onListChanged();

    void onPaused();
  }
}
