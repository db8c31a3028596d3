/*
 * Maps each kind of list request to its fetcher: playlist items by playlist id, playlist search by
 * channel id and query, and video search by keyword. The callbacks are raw LoadCallback, so the
 * element type is unchecked here. Each caller must pass a PageCallback whose result type matches
 * what its fetcher delivers.
 */
package com.prirovik.freemusic.data.loader;

import com.prirovik.freemusic.data.youtube.fetch.KeywordSearchFetcher;
import com.prirovik.freemusic.data.youtube.fetch.PlaylistItemsFetcher;
import com.prirovik.freemusic.data.youtube.fetch.SearchFetcher;

public class LoaderFactory {
    public static CancellableTask createPlaylistItemsLoader(LoadCallback callback, String playlistId){
        return new PlaylistItemsFetcher(callback, playlistId);
    }

    public static CancellableTask createPlaylistSearchLoader(LoadCallback callback, String channelId, String query){
        return new SearchFetcher(callback, query, channelId);
    }

    public static CancellableTask createVideoSearchLoader(LoadCallback callback, String query){
        return new KeywordSearchFetcher(callback, query);
    }


}
