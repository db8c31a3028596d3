package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One shelf of the main page: a list of search results.
 */
public class YoutubeMainData implements Serializable {

    private List<YouTubeSearchServer> list;

    public List<YouTubeSearchServer> getList() {
        return list;
    }
}
