/*
 * Adapts the application database to PlaylistSource: playlists are read directly from AppRuntime's
 * database. Change events reach one stored listener because this object registers itself with the
 * database and forwards onChanged.
 */
package com.prirovik.freemusic.main.model;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.runtime.core.ConditionalNotifier;

import java.util.List;

public class PlaylistSourceImpl implements PlaylistSource, ConditionalNotifier.Listener {

    /**
     * Only one listener is kept, so a second addListener call replaces the first.
     */
    private ConditionalNotifier.Listener listener;

    @Override
    public List<Playlist> getPlaylists() {
        return AppRuntime.getInstance().getDatabase().getPlaylists();
    }

    @Override
    public void addListener(ConditionalNotifier.Listener listener) {
        this.listener = listener;
        AppRuntime.getInstance().getDatabase().addListener(this);
    }

    @Override
    public void removeListener(ConditionalNotifier.Listener listener) {
        AppRuntime.getInstance().getDatabase().removeListener(this);
    }

    @Override
    public void onChanged() {
        // Forwards to the listener most recently passed to addListener.
        listener.onChanged();
    }
}
