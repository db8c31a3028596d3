/*
 * Creates configured HttpRequest objects for this API. createRequest sets the shared identity
 * headers and the processor chain, using a Gson TypeToken that describes the expected response.
 * The public builders add a URL, a listener and, for the cached variants, a Cache-Control header.
 * The response types are pages of playlist items or search results wrapped in
 * YouTubePageListResponse.
 */
package com.prirovik.freemusic.data.youtube.url;

import com.google.gson.reflect.TypeToken;
import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.data.youtube.bean.YouTubePageListResponse;
import com.prirovik.freemusic.data.youtube.bean.YouTubePlaylistItemServer;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearchServer;
import com.prirovik.freemusic.data.youtube.cache.CacheControl;
import com.prirovik.http.BaseRequest;
import com.prirovik.http.HttpRequest;
import com.prirovik.http.processor.BodyProcessor;
import com.prirovik.http.processor.DefaultPreprocessor;
import com.prirovik.http.processor.GsonProcessor;
import com.prirovik.http.processor.ResultProcessor;
import com.brilano.common.support.AppSettings;

public class YouTubeRequests {


    public static HttpRequest playlistItemsRequest(String url, BaseRequest.Listener listener){
        // The anonymous TypeToken subclass keeps the full generic type
        // YouTubePageListResponse<YouTubePlaylistItemServer> at runtime, which a plain Class
        // object could not carry.
        HttpRequest request = YouTubeRequests.createRequest(new TypeToken<YouTubePageListResponse<YouTubePlaylistItemServer>>(){});
        request.url(url)
                .listener(listener)
                .header("Cache-Control", CacheControl.maxStale(7200));
        return request;
    }


    public static HttpRequest searchVideosRequest(String url, BaseRequest.Listener listener){
        HttpRequest request = YouTubeRequests.createRequest(new TypeToken<YouTubePageListResponse<YouTubeSearchServer>>(){});
        request.url(url)
                .listener(listener)
                .header("Cache-Control", CacheControl.maxStale(7200));
        return request;
    }

    /**
     * Parses the same response type as searchVideosRequest, but sends no Cache-Control header.
     */
    public static HttpRequest uncachedSearchRequest(String url, BaseRequest.Listener listener){
        HttpRequest request = YouTubeRequests.createRequest(new TypeToken<YouTubePageListResponse<YouTubeSearchServer>>(){});
        request.url(url)
                .listener(listener);
        return request;
    }

    /**
     * Every request gets the client id from AppSettings for the app context and the package name
     * as x-app. The processors are added in body, Gson, result order, and the Gson processor is
     * given the caller's TypeToken.
     */
    public static <T> HttpRequest createRequest(TypeToken<T> type){
        return (HttpRequest) new HttpRequest()
                .header("x-client-id", AppSettings.getInstance(FreeMusicApplication.getAppContext()).getUuid())
                .header("x-app", FreeMusicApplication.getAppContext().getPackageName())
                .preprocessor(new DefaultPreprocessor())
                .addProcessor(new BodyProcessor())
                .addProcessor(new GsonProcessor(type))
                .addProcessor(new ResultProcessor());
    }

}
