/*
 * Holds the play queue, current video, stored position and play state in memory and reports
 * changes through VideoPlayNotifier. Queue edits fire onListChanged; starting playback goes
 * through playCurrent, which sets state 1, fires onPlay with the stored position and records the
 * video through PersistenceProvider. pause and resumePlayback set states 2 and 1. Navigation picks
 * the next index by playMode: 0 in order, 1 random, 2 repeating the current video when it
 * finishes.
 */
package com.prirovik.freemusic.runtime.storage;

import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.PersistenceProvider;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.prirovik.freemusic.runtime.core.VideoPlayNotifier;
import com.prirovik.freemusic.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayingModelImpl extends VideoPlayNotifier implements PlayingModel {
  protected Video currentVideo = null;
  protected List<Video> playlist;
  protected int pausePosition;
  protected int playState;
  protected int playMode;
  protected int duration;

  public PlayingModelImpl() {
    setPausePosition(pausePosition);
    setPlayState(2);
    playlist = new ArrayList<>();
  }

  @Override
  public int getPlaylistSize() {
    return playlist.size();
  }

  @Override
  public List<Video> getPlaylist() {
    return playlist;
  }

  /**
   * Clears first, which resets the current video, position and state and fires onListChanged, then
   * keeps only entries whose realVideo is true and fires onListChanged again.
   */
  @Override
  public void setPlaylist(List<Video> videos) {
    clearPlaylist();

    List<Video> videoList = new ArrayList<>();
    // Filter the videos to play, dropping entries that are not real videos
    for (Video v : videos) {
      if (v.realVideo()) {
        videoList.add(v);
      }
    }

    playlist.addAll(videoList);
    notifyListChanged();
  }

  /**
   * In state 2 this resumes at the stored position; in any other state playCurrent sends onPlay
   * again from that position.
   */
  @Override
  public void togglePlayPause() {
    if (getPlayState() == 2) {
      resumePlayback();
    } else {
      playCurrent();
    }
  }

  /**
   * Adds the song v to the end of the playlist.
   */
  @Override
  public void addToQueue(Video v) {

    if (v.equals(currentVideo) || !v.realVideo()) {
      return;
    }

    // Example: queue [A, B, C] with A current, addToQueue(B) moves B to the end, giving [A, C, B].
    if (playlist.contains(v)) {
      playlist.remove(v);
    }


    playlist.add(v);

    if (currentVideo == null) {
      currentVideo = playlist.get(0);
      setPausePosition(0);
    }

    notifyListChanged();
  }

  /**
   * Puts the song right after the current song in the play queue. */
  @Override
  public void queueNext(Video v) {
    if (v.equals(currentVideo) || !v.realVideo()) {
      return;
    }

    if (playlist.contains(v)) {
      playlist.remove(v);
    }

    // The removal above runs first, so the index reflects the shortened list: [A, B, C] with A
    // current and queueNext(C) gives [A, C, B]; with no current video indexOf is -1 and v goes to
    // the front.
    playlist.add(playlist.indexOf(currentVideo) + 1, v);

    if (currentVideo == null) {
      currentVideo = playlist.get(0);
      setPausePosition(0);
    }

    notifyListChanged();
  }


  @Override
  public void playVideo(Video video) {
    // playFirst hands in null when the queue is empty and there is no current video.
    if (video == null || !video.realVideo()) {
      return;
    }

    // Choosing the current video again only resumes it when paused; it never restarts it.
    if (video.equals(currentVideo)) {
      if (getPlayState() == 2) {
        togglePlayPause();
      }
    } else if (playlist.contains(video)) {
      currentVideo = playlist.get(playlist.indexOf(video));
      setPausePosition(0);
      notifyListChanged();
      playCurrent();
    } else {
      // A video not in the queue is inserted right after the current one and played from the
      // start.
      playlist.add(playlist.indexOf(currentVideo) + 1, video);
      currentVideo = video;
      setPausePosition(0);
      notifyListChanged();
      playCurrent();
    }
  }


  @Override
  public void playFirst() {
    playVideo(firstVideo());
  }

  @Override
  public void playNext() {
    LogUtil.log("PlayingModel playNext");

    setPausePosition(0);
    if (playlist.size() == 0) {
      return;
    }

    // Example with three videos: current at 2 in mode 0 gives 3, which wraps to 0; mode 1 picks
    // any index 0 to 2, the current one included.
    int nextIndex = playlist.indexOf(currentVideo);
    switch (playMode) {
      case 0:
        nextIndex = nextIndex + 1;
        break;
      case 1:
        nextIndex = (int) (Math.random() * playlist.size());
        break;
      case 2:
        nextIndex = nextIndex + 1;
        break;
    }
    nextIndex = nextIndex >= playlist.size() ? 0 : nextIndex;

    currentVideo = playlist.get(nextIndex);
    playCurrent();
  }

  @Override
  public void playNextOnFinish() {
    LogUtil.log("PlayingModel playNext");

    setPausePosition(0);
    if (playlist.size() == 0) {
      return;
    }

    // In mode 2 the current video is repeated
    int nextIndex = playlist.indexOf(currentVideo);
    // With no case for mode 2 the index stays put, and setPausePosition(0) above makes that replay
    // start at the beginning.
    switch (playMode) {
      case 0:
        nextIndex = nextIndex + 1;
        break;
      case 1:
        nextIndex = (int) (Math.random() * playlist.size());
        break;
    }
    nextIndex = nextIndex >= playlist.size() ? 0 : nextIndex;

    currentVideo = playlist.get(nextIndex);
    playCurrent();
  }

  @Override
  public void playPrevious() {
    LogUtil.log("PlayingModel playPrevious");

    setPausePosition(0);
    if (playlist.size() == 0) {
      return;
    }

    int nextIndex = playlist.indexOf(currentVideo);
    switch (playMode) {
      case 0:
        nextIndex = nextIndex - 1;
        break;
      case 1:
        nextIndex = (int) (Math.random() * playlist.size());
        break;
      case 2:
        nextIndex = nextIndex - 1;
        break;
    }
    // Stepping back from index 0 gives -1, which wraps to the last video: with three videos, index
    // 0 goes to 2.
    nextIndex = nextIndex < 0 ? playlist.size() - 1 : nextIndex;

    currentVideo = playlist.get(nextIndex);
    playCurrent();
  }


  @Override
  public Video getCurrentVideo() {
    // Lazily makes the first queued entry current, so callers get a video whenever the queue is
    // non-empty.
    if (currentVideo == null && playlist.size() > 0) {
      currentVideo = playlist.get(0);
    }
    return currentVideo;
  }

  protected Video firstVideo() {
    return playlist.size() > 0 ? playlist.get(0) : currentVideo;
  }


  protected void playCurrent() {
    // State becomes 1 even when there is no video, in which case nothing is notified.
    setPlayState(1);
    Video video = getCurrentVideo();
    if (video == null) {
      return;
    }
    notifyPlay(video, getPausePosition());
    // Each start, seeks included, stores the video as the last playing id and inserts it into
    // history.
    PersistenceProvider.setLastPlayingId(video.getId());
    PersistenceProvider.insertHistory(getCurrentVideo());

  }

  @Override
  public void resumePlayback() {
    setPlayState(1);
    // Resuming is reported through onResumed, carrying the stored position.
    notifyResumed(getCurrentVideo(), getPausePosition());
  }

  @Override
  public void pause() {
    setPlayState(2);
    // Pausing is reported to listeners through onPaused.
    notifyPaused();
  }

  @Override
  public void stop() {
    setPlayState(3);
  }

  @Override
  public void setCurrentVideo(Video v) {
    if (v == null || !v.realVideo()) {
      return;
    }
    // A video not in the queue goes right after the current one; one already queued keeps its
    // place.
    if (!playlist.contains(v)) {
      playlist.add(playlist.indexOf(currentVideo) + 1, v);
    }
    currentVideo = playlist.get(playlist.indexOf(v));
    setPausePosition(0);
    notifyListChanged();
    playCurrent();
  }

  @Override
  public void toggleShuffle() {
    // Mode 2 also switches to 1 here, since anything but 1 goes to 1.
    playMode = playMode == 1 ? 0 : 1;
  }

  @Override
  public void setProgress(int position, int duration) {
    setPausePosition(position);
    this.duration = duration;
  }

  @Override
  public int getDuration() {
    return duration;
  }

  @Override
  public void seekForward() {
    // Moves the stored position 10 seconds and sends onPlay again; seekBack from 4 gives -6, which
    // setPausePosition clamps to 0.
    setPausePosition(pausePosition + 10);
    playCurrent();
  }

  @Override
  public void seekBack() {
    setPausePosition(pausePosition - 10);
    playCurrent();
  }


  @Override
  public void clearPlaylist() {
    playlist.clear();

    currentVideo = null;
    setPausePosition(0);
    setPlayState(2);
    notifyListChanged();
  }

  @Override
  public int getPausePosition() {
    LogUtil.log("PlayingModel getPausePosition=" + pausePosition);
    return pausePosition;
  }

  public void setPausePosition(int position) {
    LogUtil.log("PlayingModel setPausePosition=" + position);
    pausePosition = position <= 0 ? 0 : position;
  }

  @Override
  protected boolean shouldNotify() {
    // Listeners added while the queue is non-empty get onListChanged immediately.
    return getPlaylistSize() > 0;
  }

  public void setPlayState(int state) {
    playState = state;
    LogUtil.log("PlayingModel setPlayState=" + state);
  }

  @Override
  public int getPlayState() {
    LogUtil.log("PlayingModel getPlayState=" + playState);
    return playState;
  }

  @Override
  public int getCurrentIndex() {
    return playlist.indexOf(currentVideo);
  }


  @Override
  public void removeVideo(Video v) {
    if (!v.realVideo()) {
      return;
    }
    // A playing video is skipped first, so playback moves on before the entry leaves the queue;
    // when v is the only entry the current video becomes null.
    if (v.isPlaying()) {
      playNext();
    }
    if (playlist.contains(v)) {
      if (playlist.size() <= 1) {
        currentVideo = null;
      }
      playlist.remove(v);

      notifyListChanged();
    }
  }

  /**
   * Restores the playlist.
   */
  @Override
  public void loadHistory() {
    // Appends persisted history to whatever is queued, without clearing, and notifies only when
    // the queue ends up non-empty.
    List<Video> history = PersistenceProvider.getHistory();
    playlist.addAll(history);
    LogUtil.log("PersistenceProvider.loadPlayHistory: " + playlist.size());
    if (playlist.size() > 0) {
      notifyListChanged();
    }

  }

  @Override
  public int getPlayMode() {
    return playMode;
  }

  @Override
  public void switchPlayMode() {
    // Cycles 0 to 1 to 2 and back to 0; any other value is left unchanged.
    switch (playMode) {
      case 0:
        playMode = 1;
        break;
      case 1:
        playMode = 2;
        break;
      case 2:
        playMode = 0;
        break;
    }
  }


}
