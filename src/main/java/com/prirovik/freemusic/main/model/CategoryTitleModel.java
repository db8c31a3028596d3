/*
 * Supplies the main screen's category titles from string resources, using the application-wide
 * context rather than one passed in.
 */
package com.prirovik.freemusic.main.model;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.FreeMusicApplication;

import java.util.ArrayList;
import java.util.List;

public class CategoryTitleModel implements CategoryTitleProvider {

    @Override
    public List<String> getTitles() {
        // A new list is built on each call, with the genres title at index 0 and the playlists
        // title at index 1.
        List<String> titles = new ArrayList<>();
        titles.add(FreeMusicApplication.getAppContext().getResources().getString(R.string.main_genres_indicator_name));
        titles.add(FreeMusicApplication.getAppContext().getResources().getString(R.string.main_playlists_indicator_name));
        return titles;
    }
}
