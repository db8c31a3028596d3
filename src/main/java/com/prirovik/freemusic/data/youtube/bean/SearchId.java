package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;

/**
 * The id of a search result: a video id or a playlist id, whichever the result is.
 */
public class SearchId implements Serializable {

    private String videoId;
    private String playlistId;

    public String getVideoId() {
        return videoId;
    }

    public String getPlaylistId() {
        return playlistId;
    }
}
