/*
 * Operations for loading playlist groups: an initial load and further loads.
 */
package com.prirovik.freemusic.main.presenter;

public interface GroupPresenter {
    void load();

    void loadMore();
}
