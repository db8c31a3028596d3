/*
 * Supplies titles by delegating to a CategoryTitleProvider created through MainFactory. The
 * constructor stores the given PagerAdapter, but getTitles reads only the model.
 */
package com.prirovik.freemusic.main.presenter;

import android.support.v4.view.PagerAdapter;

import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.model.CategoryTitleProvider;

import java.util.List;

public class PagerTitleSource implements TitleSource {
    private PagerAdapter pagerAdapter;
    private CategoryTitleProvider model;

    public PagerTitleSource(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        model = MainFactory.createTitleModel();
        initialize();
    }

    private void initialize() {

    }

    @Override
    public List<String> getTitles() {
        return model.getTitles();
    }
}
