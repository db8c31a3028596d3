/*
 * Notifications from AbstractListLoader.PageCallback for load start, success after items are
 * stored, and error; the data itself is read back from the loader.
 */
package com.prirovik.freemusic.data.api.base;

public interface PlaylistLoadListener {
    void onLoadStart();
    void onLoadSuccess();
    void onLoadError();

}
