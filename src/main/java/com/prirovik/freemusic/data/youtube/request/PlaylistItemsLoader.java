/*
 * Pages through the items of one playlist, using the playlist-items URL and request. The id must
 * be set with setPlaylistId before loading.
 */
package com.prirovik.freemusic.data.youtube.request;

import android.text.TextUtils;

import com.prirovik.freemusic.data.youtube.url.YouTubeRequests;
import com.prirovik.freemusic.data.youtube.url.YouTubeUrls;
import com.prirovik.freemusic.data.youtube.bean.YouTubePlaylistItemServer;
import com.prirovik.http.HttpCall;
import com.prirovik.http.HttpRequest;

public class PlaylistItemsLoader extends PagedListLoader<YouTubePlaylistItemServer> {

    private String playlistId;

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    protected String buildUrl() {
        // Throws on a null or empty id. buildPagedUrl also calls this, so the check runs for every
        // page, not just the first.
        if (TextUtils.isEmpty(playlistId)) {
            throw new IllegalArgumentException();
        }
        return YouTubeUrls.playlistItemsUrl(playlistId);
    }

    @Override
    protected HttpCall createCall(String url, HttpRequest.Callback callback) {
        return new HttpCall(YouTubeRequests.playlistItemsRequest(url, callback));
    }
}
