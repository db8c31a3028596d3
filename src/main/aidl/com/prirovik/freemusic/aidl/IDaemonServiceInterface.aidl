package com.prirovik.freemusic.aidl;

import com.prirovik.freemusic.data.api.bean.Video;

// The daemon's remote interface, as DaemonServiceInterface implements it.
interface IDaemonServiceInterface {
    void closeFloatWindow();
    void pause();
    void stop();
    boolean isFloatWindowShowing();
    Video getCurrentVideo();
    int getPosition();
    void addVideo(in Video video);
    void removeVideo(in Video video);
    void insertNext(in Video video);
    void setCurrentVideo(in Video video);
    int getDuration();
    int getState();
    void resumePlayback();
    void playNext();
    void playPrevious();
    void showFloatWindow(in int[] location, int position);
    void setPlaylist(in List<Video> videos);
    void clearQueue();
    void pausePlayback();
    void toggleShuffle();
    int getPlayMode();
    void seekForward();
    void seekBack();
}
