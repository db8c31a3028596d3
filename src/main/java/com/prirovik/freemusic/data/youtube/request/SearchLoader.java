package com.prirovik.freemusic.data.youtube.request;

import android.text.TextUtils;

import com.prirovik.freemusic.data.youtube.url.YouTubeRequests;
import com.prirovik.freemusic.data.youtube.url.YouTubeUrls;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearchServer;
import com.prirovik.http.HttpCall;
import com.prirovik.http.HttpRequest;

/**
 * Pages through the playlists of one home group: the query is the group type ("genres",
 * "explore") and the filter the channel id handed to the URL builder.
 */
public class SearchLoader extends PagedListLoader<YouTubeSearchServer> {

    private String query;
    private String filter;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    protected String buildUrl() {
        // An empty or null query throws IllegalArgumentException instead of sending a request; the
        // filter is not checked.
        if (TextUtils.isEmpty(query)) {
            throw new IllegalArgumentException();
        }
        return YouTubeUrls.playlistUrl(filter, query);
    }

    @Override
    protected HttpCall createCall(String url, HttpRequest.Callback callback) {
        return new HttpCall(YouTubeRequests.searchVideosRequest(url, callback));
    }
}
