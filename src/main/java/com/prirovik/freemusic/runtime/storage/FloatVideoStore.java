/*
 * Answers favorite queries through PersistenceProvider for the float process; getVideos throws
 * there, and toggleVideo always calls addFavorite.
 */
package com.prirovik.freemusic.runtime.storage;

import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.PersistenceProvider;
import com.prirovik.freemusic.runtime.core.VideoStore;

import java.util.List;

public class FloatVideoStore implements VideoStore {

  @Override
  public List<Video> getVideos() {
    throw new RuntimeException("Float Process should not implement this method");
  }

  @Override
  public boolean containsVideo(Video v) {
    return PersistenceProvider.isFavorite(v);
  }

  @Override
  public void toggleVideo(Video v) {
    PersistenceProvider.addFavorite(v);
  }
}
