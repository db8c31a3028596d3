/*
 * Keyword video search that keeps one fetcher for its whole life and points it at new keywords.
 * The fetcher is built in the constructor, so load() never creates it on demand. search() resets
 * hasMore and changes the fetcher's keyword. load() clears items before fetching, so items reflect
 * only the current request.
 */
package com.prirovik.freemusic.data.api.impl;

import com.prirovik.freemusic.data.api.base.AbstractListLoader;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.data.loader.CancellableTask;
import com.prirovik.freemusic.data.loader.LoaderFactory;
import com.prirovik.freemusic.data.youtube.bean.YouTubeSearch;
import com.prirovik.freemusic.data.youtube.fetch.KeywordSearchFetcher;

import java.util.List;

public class VideoSearchLoader extends AbstractListLoader<Video> {
    private String query;
    private PageCallback<YouTubeSearch> pageCallback = new PageCallback<YouTubeSearch>() {
        @Override protected void addItems(List<YouTubeSearch> result) {

            for(YouTubeSearch search : result){
                Video s = search.convertToSearchVideo();
                if(s != null)
                    items.add(s);
            }

        }
    };

    public VideoSearchLoader(String keyword){
        query = keyword;
        // Field initialisers run before the constructor body, so pageCallback is already non-null
        // when it is handed to the fetcher here.
        loader = createLoader();
    }

    public void search(String keyword){
        // Resetting hasMore lets load() run again after an earlier search reported no more pages.
        hasMore = true;
        if(getLoader() != null){
            ((KeywordSearchFetcher)getLoader()).setKeyword(keyword);
        }
    }

    @Override public void load() {
        // Clearing before super.load() leaves only the newest page in items, even though addItems
        // appends.
        items.clear();
        super.load();
    }

    @Override
    protected CancellableTask createLoader() {
        return LoaderFactory.createVideoSearchLoader(pageCallback, query);
    }
}
