/*
 * Loads a playlist's videos. The PageCallback receives YouTubePlaylistItem pages from the fetcher
 * built on the first load, converts each one to a Video tagged with this playlist id, and drops
 * items whose conversion returns null.
 */
package com.prirovik.freemusic.data.api.impl;

import com.prirovik.freemusic.data.api.base.AbstractListLoader;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoaderFactory;
import com.prirovik.freemusic.data.youtube.bean.YouTubePlaylistItem;

import java.util.List;

public class PlaylistVideoLoader extends AbstractListLoader<Video> {
    String playlistId;
    private PageCallback<YouTubePlaylistItem> pageCallback = new PageCallback<YouTubePlaylistItem>() {
        @Override protected void addItems(List<YouTubePlaylistItem> result) {
            // Clears before adding, so items holds only the latest page instead of collecting
            // pages as the search loaders do.
            items.clear();
            for(YouTubePlaylistItem item : result){
                Video video = item.convertToVideo();
                if(video != null){
                    video.setPlayListId(playlistId);
                    items.add(video);
                }
            }
        }
    };

    public PlaylistVideoLoader(String playlistId) {
        this.playlistId = playlistId;
    }

    @Override protected CancellableTask createLoader() {
        // The fetcher gets playlistId's value when it is created on the first load; reassigning
        // the field later does not change that fetcher.
        return LoaderFactory.createPlaylistItemsLoader(pageCallback, playlistId);
    }
}
