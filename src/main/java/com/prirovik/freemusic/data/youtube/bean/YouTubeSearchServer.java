/*
 * Pairs a search result with its loaded video. The playlistItem field holds a YouTubeSearch, which
 * the search fetchers fill with the video's statistics and content details.
 */
package com.prirovik.freemusic.data.youtube.bean;

public class YouTubeSearchServer {

    private YouTubeSearch playlistItem;
    private YouTubeVideo video;

    public YouTubeSearch getPlaylistItem() {
        return playlistItem;
    }

    public void setPlaylistItem(YouTubeSearch playlistItem) {
        this.playlistItem = playlistItem;
    }

    public YouTubeVideo getVideo() {
        return video;
    }

    public void setVideo(YouTubeVideo video) {
        this.video = video;
    }

}
