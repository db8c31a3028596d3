/*
 * Contract for reading stored playlists and for registering or removing a ConditionalNotifier
 * listener for their changes.
 */
package com.prirovik.freemusic.main.model;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.runtime.core.ConditionalNotifier;

import java.util.List;

public interface PlaylistSource {

    List<Playlist> getPlaylists();

    void addListener(ConditionalNotifier.Listener listener);

    void removeListener(ConditionalNotifier.Listener listener);
}
