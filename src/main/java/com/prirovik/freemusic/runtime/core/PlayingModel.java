package com.prirovik.freemusic.runtime.core;

import com.prirovik.freemusic.data.api.bean.Video;

import java.util.List;

/**
 * Play states: stop, play, pause.
 * Play modes: in order, repeat one, random.
 */
public interface PlayingModel {
  /**
   * Gets the current video, or the first video in the list
   */
  Video getCurrentVideo();


  /**
   * Replaces the whole playlist; entries that are not real videos are dropped.
   */
  void setPlaylist(List<Video> videos);

  void playVideo(Video v);

  void addListener(VideoPlayNotifier.VideoPlayListener listener);

  List<Video> getPlaylist();

  void removeVideo(Video video);

  void removeListener(VideoPlayNotifier.VideoPlayListener listener);

  /**
   * Similar to addToQueue, this adds the provided video to the queue.
   * However, it adds it directly after the current video instead of at
   * the end.
   */
  void queueNext(Video v);

  int getCurrentIndex();

  /**
   * Add a video to the end of the queue.
   */
  void addToQueue(Video v);

  int getPlaylistSize();

  void togglePlayPause();

  void playNext();

  void playPrevious();

  void playFirst();

  void loadHistory();

  /**
   * State codes used by the implementation: 1 playing, 2 paused, 3 stopped.
   */
  int getPlayState();

  /**
   * Mode codes cycle 0, 1, 2; 1 picks a random next video.
   */
  int getPlayMode();

  void switchPlayMode();

  void playNextOnFinish();

  void pause();

  void stop();

  /**
   * Resumes from paused at the stored position.
   */
  void resumePlayback();

  /**
   * Makes v (added after the current video when not queued) the current video and plays it from
   * the start.
   */
  void setCurrentVideo(Video v);

  void clearPlaylist();

  /**
   * Switches between random (1) and sequential (0) play.
   */
  void toggleShuffle();

  /**
   * Records where the player is, in seconds, and the current video's length.
   */
  void setProgress(int position, int duration);

  /**
   * The player's position in the current video, in seconds.
   */
  int getPausePosition();

  int getDuration();

  /**
   * Plays the current video again from 10 s further on or back.
   */
  void seekForward();

  void seekBack();

}
