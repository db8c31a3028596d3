/*
 * Searches playlists by keyword and channel, turning each YouTubeSearch result into a Playlist
 * and dropping any result whose conversion returns null.
 */
package com.prirovik.freemusic.data.api.impl;

import com.prirovik.freemusic.data.api.base.AbstractListLoader;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoaderFactory;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearch;

import java.util.List;

public class PlaylistSearchLoader extends AbstractListLoader<Playlist> {
    private String channelId;
    private String query;
    private PageCallback<YouTubeSearch> pageCallback = new PageCallback<YouTubeSearch>() {
        @Override protected void addItems(List<YouTubeSearch> result) {
            // The fetcher hands over every page loaded so far, so items are rebuilt from it.
            items.clear();
            for (YouTubeSearch search : result) {
                Playlist playlist = search.convertToPlaylist();
                if (playlist != null) {
                    items.add(playlist);
                }
            }
        }
    };


    public PlaylistSearchLoader(String channelId, String keyword) {
        this.query = keyword;
        this.channelId = channelId;
    }


    @Override protected CancellableTask createLoader() {
        // Called by AbstractListLoader.load on the first load, so the query and channel are fixed
        // from then on.
        return LoaderFactory.createPlaylistSearchLoader(pageCallback, channelId, query);
    }
}
