/*
 * Builds each loader from its request parameters. The first two methods return the PlaylistLoader
 * interface, while videoSearchLoader returns the concrete VideoSearchLoader so callers can reach
 * search().
 */
package com.prirovik.freemusic.data.api.base;

import com.prirovik.freemusic.data.api.impl.PlaylistSearchLoader;
import com.prirovik.freemusic.data.api.impl.PlaylistVideoLoader;
import com.prirovik.freemusic.data.api.impl.VideoSearchLoader;

public class PlaylistLoaderFactory {
    public static PlaylistLoader playlistItemsLoader(String playlistId) {
        return new PlaylistVideoLoader(playlistId);
    }

    public static PlaylistLoader playlistSearchLoader(String channelId, String query) {
        return new PlaylistSearchLoader(channelId, query);
    }

    public static VideoSearchLoader videoSearchLoader(String query){
        return new VideoSearchLoader(query);
    }
}
