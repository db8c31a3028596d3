package com.prirovik.freemusic.aidl;

import com.prirovik.freemusic.data.api.bean.Video;

// The daemon's remote interface, as DaemonServiceInterface implements it.
interface IDaemonServiceInterface {
    void play();
    void pause();
    void stop();
    boolean isPlaying();
    Video getCurrentVideo();
    int getPosition();
    void addVideo(in Video video);
    void removeVideo(in Video video);
    void insertNext(in Video video);
    void setCurrentVideo(in Video video);
    int getDuration();
    int getState();
    void next();
    void previous();
    void shuffle();
    void setQueue(in int[] location, int position);
    void setPlaylist(in List<Video> videos);
    void clearQueue();
    void toggleRepeat();
    void toggleShuffle();
    int getRepeatMode();
    void seekForward();
    void seekBack();
}
