package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;

/**
 * A video's ISO-8601 duration, or a playlist's item count.
 */
public class ContentDetails implements Serializable {

    private String duration;
    private int itemCount;

    public String getDuration() {
        return duration;
    }

    public int getItemCount() {
        return itemCount;
    }
}
