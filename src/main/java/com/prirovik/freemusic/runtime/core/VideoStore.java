package com.prirovik.freemusic.runtime.core;

import com.prirovik.freemusic.data.api.bean.Video;

import java.util.List;

/**
 * A store of videos that can be queried and toggled.
 */
public interface VideoStore {
  /**
   * Get the list of videos.
   *
   * @return List of Videos
   */
  List<Video> getVideos();

  /**
   * Check whether this is contained in the model.
   *
   * @param v The video
   * @return True if it is, otherwise false
   */
  boolean containsVideo(Video v);

  /**
   * Toggles whether the model contains the video.
   *
   * @param v The video to toggle
   */
  void toggleVideo(Video v);
}
