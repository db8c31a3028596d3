/*
 * Runs a keyword search through a FilteredSearchLoader and reports the results to a LoadCallback.
 * The constructor fixes the filter and registers the listener, setKeyword sets the query, and load
 * refreshes the loader. When the loader finishes, each result is merged with its paired video's
 * statistics and content details. The merged list then goes to the callback together with the
 * loader's isEnabled flag.
 */
package com.prirovik.freemusic.data.youtube.fetch;

import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoadCallback;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearch;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearchServer;
import com.prirovik.freemusic.data.youtube.bean.YouTubeVideo;
import com.prirovik.freemusic.data.youtube.request.FilteredSearchLoader;
import com.prirovik.http.LoadError;
import com.prirovik.http.loader.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class KeywordSearchFetcher implements CancellableTask {

    private LoadCallback callback;
    private FilteredSearchLoader loader;

    public KeywordSearchFetcher(LoadCallback callback, String filter) {
        this.callback = callback;

        loader = new FilteredSearchLoader();
        loader.setFilter(filter);
        loader.addListener(listener);
    }

    /**
     * Sets the query that the next load will use; it can be called again between loads to search
     * for a different keyword.
     */
    public void setKeyword(String keyword) {
        loader.setQuery(keyword);
    }

    /**
     * This field initializer runs before the constructor body, so the listener is already non-null
     * when the constructor registers it. Every hook does nothing when callback is null.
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
                // An empty loader reports null with false instead of an empty list. Otherwise, the
                // second argument is the loader's isEnabled value.
                if (KeywordSearchFetcher.this.loader.size() > 0) {
                    List<YouTubeSearch> searchVideos = collectSearchVideos();
                    callback.onResult(searchVideos, KeywordSearchFetcher.this.loader.isEnabled());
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
        // Calls refresh here, whereas the other two fetchers call startIfReady.
        loader.refresh();
    }

    /**
     * Builds a new list from the loader's items. Pairs missing either the search result or the
     * video are dropped, so the list can be shorter than size() and can even be empty.
     */
    private List<YouTubeSearch> collectSearchVideos() {
        ArrayList<YouTubeSearchServer> searchServers = loader.getItems();
        List<YouTubeSearch> searchVideos = new ArrayList<>();

        for (YouTubeSearchServer searchServer : searchServers) {
            YouTubeSearch search = searchServer.getPlaylistItem();
            YouTubeVideo video = searchServer.getVideo();

            if (search == null || video == null) {
                continue;
            }

            // Copies the video's statistics and content details onto the search result object
            // itself. This is what allows YouTubeSearch.convertToVideo to succeed later.
            search.setStatistics(video.getStatistics());
            search.setContentDetails(video.getContentDetails());

            searchVideos.add(search);
        }

        return searchVideos;
    }

}
