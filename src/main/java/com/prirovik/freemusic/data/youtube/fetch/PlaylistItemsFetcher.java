/*
 * Loads a playlist's items through a PlaylistItemsLoader and passes them to a LoadCallback. The
 * constructor sets the playlist id and registers the listener, and load starts the loader through
 * startIfReady. On finish, each playlist item is merged with the statistics and content details of
 * its paired video, which gives YouTubePlaylistItem.convertToVideo the data it checks for. Errors
 * are passed straight to onError.
 */
package com.prirovik.freemusic.data.youtube.fetch;

import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoadCallback;
import com.prirovik.freemusic.data.youtube.bean.YouTubePlaylistItem;
import com.prirovik.freemusic.data.youtube.bean.YouTubePlaylistItemServer;
import com.prirovik.freemusic.data.youtube.bean.YouTubeVideo;
import com.prirovik.freemusic.data.youtube.request.PlaylistItemsLoader;
import com.prirovik.http.LoadError;
import com.prirovik.http.loader.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItemsFetcher implements CancellableTask {

    private LoadCallback callback;
    private PlaylistItemsLoader loader;

    public PlaylistItemsFetcher(LoadCallback callback, String playlistId) {
        this.callback = callback;

        loader = new PlaylistItemsLoader();
        loader.setPlaylistId(playlistId);
        loader.addListener(listener);
    }

    /**
     * Each hook does nothing when callback is null. Because this field initializer runs before the
     * constructor body, the listener already exists when addListener is called.
     */
    private AsyncLoader.LoadListener listener = new AsyncLoader.LoadListener() {
        @Override
        public void onStart(AsyncLoader loader) {
            if (callback != null) {
                callback.onLoadStart();
            }
        }

        @Override
        public void onFinish(AsyncLoader loader) {
            if (callback != null) {
                // When size() is zero the callback gets a null list with false, not an empty
                // list, so callers must handle null.
                if (PlaylistItemsFetcher.this.loader.size() > 0) {
                    List<YouTubePlaylistItem> results = collectPlaylistItems();
                    // Passes the loader's isEnabled state through unchanged as the second
                    // argument.
                    callback.onResult(results, PlaylistItemsFetcher.this.loader.isEnabled());
                } else {
                    callback.onResult(null, false);
                }
            }
        }

        @Override
        public void onLoadError(AsyncLoader loader, LoadError result) {
            if (callback != null) {
                callback.onError(result);
            }
        }
    };

    @Override
    public void load() {
        loader.startIfReady();
    }

    /**
     * Builds a new list from the loader's items. Pairs lacking the item or the video are skipped,
     * so the result can be shorter than size() and may even be empty although size() was positive.
     */
    private List<YouTubePlaylistItem> collectPlaylistItems() {
        List<YouTubePlaylistItemServer> playlistItemServers = loader.getItems();
        List<YouTubePlaylistItem> playlistItems = new ArrayList<>();

        for (YouTubePlaylistItemServer playlistItemServer : playlistItemServers) {
            YouTubePlaylistItem playlistItem = playlistItemServer.getPlaylistItem();
            YouTubeVideo video = playlistItemServer.getVideo();

            if (playlistItem == null || video == null) {
                continue;
            }

            // Sets the statistics and content details on the item object itself before adding it;
            // without this step, convertToVideo would return null for every item.
            playlistItem.setStatistics(video.getStatistics());
            playlistItem.setContentDetails(video.getContentDetails());

            playlistItems.add(playlistItem);
        }

        return playlistItems;
    }

}
