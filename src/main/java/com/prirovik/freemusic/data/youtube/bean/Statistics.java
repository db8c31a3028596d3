package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;

/**
 * A video's counts, kept as the decimal text the server sends.
 */
public class Statistics implements Serializable {

    private String viewCount;
    private String likeCount;
    private String dislikeCount;

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }
}
