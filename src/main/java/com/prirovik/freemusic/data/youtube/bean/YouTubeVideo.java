package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;

/**
 * The video half of an item pair: its statistics and content details.
 */
public class YouTubeVideo implements Serializable {

    private Statistics statistics;
    private ContentDetails contentDetails;

    public Statistics getStatistics() {
        return statistics;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }
}
