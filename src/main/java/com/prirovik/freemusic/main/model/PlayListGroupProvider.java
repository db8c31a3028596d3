/*
 * Contract for a source of playlist groups that loads a first batch with load() and further pages
 * with loadMore().
 */
package com.prirovik.freemusic.main.model;

import com.prirovik.freemusic.main.model.bean.PlayListGroup;

import java.util.List;

public interface PlayListGroupProvider {

    List<PlayListGroup> getGroups();

    void loadMore();

    void load();
}
