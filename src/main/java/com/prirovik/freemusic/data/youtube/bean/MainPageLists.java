/*
 * Holds a list of YoutubeMainData items behind a plain getter and setter, with no logic of its
 * own.
 */
package com.prirovik.freemusic.data.youtube.bean;

import java.util.List;

public class MainPageLists {

    private List<YoutubeMainData> items;

    public List<YoutubeMainData> getItems() {
        return items;
    }

    public void setItems(List<YoutubeMainData> items) {
        this.items = items;
    }

}
