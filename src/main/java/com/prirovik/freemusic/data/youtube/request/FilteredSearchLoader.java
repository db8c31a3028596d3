/*
 * Pages through search results for a query and a filter. Each page URL comes from
 * YouTubeUrls.searchUrl and goes out through the uncached search request, and PagedListLoader
 * appends the continuation token for pages after the first.
 */
package com.prirovik.freemusic.data.youtube.request;

import com.prirovik.freemusic.data.youtube.url.YouTubeRequests;
import com.prirovik.freemusic.data.youtube.url.YouTubeUrls;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearchServer;
import com.prirovik.http.HttpCall;
import com.prirovik.http.HttpRequest;

public class FilteredSearchLoader extends PagedListLoader<YouTubeSearchServer> {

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
        // Called for every page, since buildPagedUrl calls it too, so query and filter must stay
        // unchanged while paging.
        return YouTubeUrls.searchUrl(query, filter);
    }

    @Override
    protected HttpCall createCall(String url, HttpRequest.Callback callback) {
        return new HttpCall(YouTubeRequests.uncachedSearchRequest(url, callback));
    }

}
