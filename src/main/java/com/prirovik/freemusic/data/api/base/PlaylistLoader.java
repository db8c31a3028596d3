/*
 * Paged list source: call load() to fetch, then read getItems(); hasMore() guards further loads.
 */
package com.prirovik.freemusic.data.api.base;

import java.util.List;

public interface PlaylistLoader<T> {
    void load();
    void setListener(PlaylistLoadListener listener);
    boolean isLoading();
    List<T> getItems();
    boolean hasMore();
}
