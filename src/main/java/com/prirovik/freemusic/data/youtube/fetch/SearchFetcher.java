/*
 * Runs a search for a fixed query and filter through a SearchLoader and delivers the results to a
 * LoadCallback. Both values are set once in the constructor, unlike KeywordSearchFetcher, where
 * the query can change later. load calls startIfReady. On finish, results are merged with their
 * paired videos' statistics and content details, and an empty loader reports null with false.
 */
package com.prirovik.freemusic.data.youtube.fetch;

import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoadCallback;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearch;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearchServer;
import com.prirovik.freemusic.data.youtube.bean.YouTubeVideo;
import com.prirovik.freemusic.data.youtube.request.SearchLoader;
import com.prirovik.http.LoadError;
import com.prirovik.http.loader.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchFetcher implements CancellableTask {

    private LoadCallback callback;
    private SearchLoader loader;

    public SearchFetcher(LoadCallback callback, String query, String filter) {
        this.callback = callback;

        loader = new SearchLoader();
        loader.setQuery(query);
        loader.setFilter(filter);
        loader.addListener(listener);
    }

    /**
     * The hooks forward to the callback only when it is non-null, and onError receives the
     * loader's LoadError unchanged.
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
                if (SearchFetcher.this.loader.size() > 0) {
                    List<YouTubeSearch> results = collectSearchResults();
                    // Passes the loader's isEnabled value as the second argument, alongside the
                    // merged list.
                    callback.onResult(results, SearchFetcher.this.loader.isEnabled());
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
     * Skips pairs where the search result or the video is null, so the list may be empty even
     * though size() was positive.
     */
    private List<YouTubeSearch> collectSearchResults() {
        ArrayList<YouTubeSearchServer> searchServers = loader.getItems();
        List<YouTubeSearch> searchResults = new ArrayList<>();

        for (YouTubeSearchServer searchServer : searchServers) {
            YouTubeSearch search = searchServer.getPlaylistItem();
            YouTubeVideo video = searchServer.getVideo();

            if (search == null || video == null) {
                continue;
            }

            // Gives each search result the video's statistics and content details; convertToVideo
            // and convertToSearchVideo both need these before they return a Video.
            search.setStatistics(video.getStatistics());
            search.setContentDetails(video.getContentDetails());

            searchResults.add(search);
        }

        return searchResults;
    }

}
