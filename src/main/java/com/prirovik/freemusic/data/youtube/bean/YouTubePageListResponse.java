package com.prirovik.freemusic.data.youtube.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list answer: its items and the token for the next page (empty on the last page).
 */
public class YouTubePageListResponse<T> implements Serializable {

    private List<T> items;
    private String continuation;

    public List<T> getItems() {
        return items;
    }

    public String getContinuation() {
        return continuation;
    }
}
