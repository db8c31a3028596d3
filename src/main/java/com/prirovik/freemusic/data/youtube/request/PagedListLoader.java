/*
 * Base loader for YouTube lists that arrive one page at a time. onLoadPrepare clears the tokens,
 * each onLoadStart requests either the first page or the continuation page, and onResponse stores
 * the next token and hands the items to AsyncLoader. Subclasses supply only the base URL and the
 * HTTP call, which takes this loader as its callback. Loading is disabled once a response carries
 * no continuation token.
 */
package com.prirovik.freemusic.data.youtube.request;

import android.net.Uri;
import android.text.TextUtils;

import com.prirovik.freemusic.data.youtube.bean.YouTubePageListResponse;
import com.prirovik.http.HttpCall;
import com.prirovik.http.HttpRequest;
import com.prirovik.http.HttpResponse;
import com.prirovik.http.loader.AsyncLoader;

import java.util.List;

public abstract class PagedListLoader<T> extends AsyncLoader<T> implements HttpRequest.Callback {

    protected String nextPageToken;
    protected String currentPageToken;
    protected HttpCall call;

    @Override
    protected void onLoadPrepare() {
        // Clearing both tokens makes the next onLoadStart request the first page.
        currentPageToken = nextPageToken = null;
        super.onLoadPrepare();
    }

    @Override
    protected void onLoadStart() {
        currentPageToken = nextPageToken;
        String pagedUrl = buildPagedUrl();

        // With no token, buildPagedUrl returns null, so the bare base URL is used.
        call = createCall(TextUtils.isEmpty(pagedUrl) ? buildUrl() : pagedUrl, this);
        call.execute();
    }

    @Override
    public void cancelCallbacks() {
        super.cancelCallbacks();
        // Cancels and drops the in-flight request, so the next onLoadStart creates a fresh call.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
        if (response.isSuccessful()) {
            YouTubePageListResponse pageListResponse = (YouTubePageListResponse) response.getBody();
            List result = null;
            // A null body ends paging and still reports a null result to onDataLoaded.
            if (pageListResponse != null) {
                nextPageToken = pageListResponse.getContinuation();
                result = pageListResponse.getItems();
            } else {
                nextPageToken = null;
            }
            // No continuation token: this was the last page
            if (TextUtils.isEmpty(nextPageToken)) {
                disable();
            }
            onDataLoaded(result);
        } else {
            onLoadFailed(response.getError());
        }
    }

    protected String buildPagedUrl() {
        String result;
        if (TextUtils.isEmpty(nextPageToken)) {
            result = null;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(buildUrl());
            // E.g. token "ab/c" gives the base URL plus "&continuation=ab%2Fc". The '&' expects
            // the URL from buildUrl to already have a query string.
            buffer.append("&continuation=").append(Uri.encode(nextPageToken));
            result = buffer.toString();
        }
        return result;
    }

    protected abstract String buildUrl();

    protected abstract HttpCall createCall(String url, HttpRequest.Callback callback);

}
