/*
 * Bundles a playlist item with the video loaded for it. PlaylistItemsFetcher copies the video's
 * statistics and content details onto the item, and it skips pairs where either side is null.
 */
package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;

/**
 * Pairs a playlist item with the video it refers to.
 */
public class YouTubePlaylistItemServer implements Serializable {

    private YouTubePlaylistItem playlistItem;
    private YouTubeVideo video;

    public YouTubePlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public void setPlaylistItem(YouTubePlaylistItem playlistItem) {
        this.playlistItem = playlistItem;
    }

    public YouTubeVideo getVideo() {
        return video;
    }

    public void setVideo(YouTubeVideo video) {
        this.video = video;
    }

}
