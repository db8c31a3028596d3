/*
 * Holds the process-wide video store, playlist database and playing model, all built by init
 * according to the process the code runs in. In the music process the playlist manager also serves
 * as the store and is filled from persisted playlists and their videos. In any other process a
 * separate store is used and the database stays null. The instance itself comes from the
 * ApplicationRuntime singleton tied to the application context.
 */
package com.prirovik.freemusic.runtime;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.ProcessChecker;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.persistence.PlaylistRepository;
import com.prirovik.freemusic.persistence.VideoLibrary;
import com.prirovik.freemusic.runtime.core.PlayingModel;
import com.prirovik.freemusic.runtime.core.VideoStore;
import com.prirovik.freemusic.runtime.storage.FloatVideoStore;
import com.prirovik.freemusic.runtime.storage.PlayingModelImpl;
import com.prirovik.freemusic.runtime.playlist.PlaylistManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppRuntime {
    private VideoStore store;
    private PlaylistManager database;
    private PlayingModel cache;

    /**
     * Set only at the end of init, after every component has been created.
     */
    private boolean initialized = false;

    public static AppRuntime getInstance() {
        return ApplicationRuntime.getInstance(FreeMusicApplication.getAppContext());
    }

    public void init() {
        // Outside the music process getDatabase returns null, so callers there cannot use playlist
        // data.
        if (!ProcessChecker.isInMusicProcess()) {
            store = new FloatVideoStore();
            database = null;
            cache = new PlayingModelImpl();
            cache.loadHistory();
        } else {
            cache = new PlayingModelImpl();
            cache.loadHistory();

            database = new PlaylistManager();
            // Store and database are the same object here, so a write through either one is seen
            // by both.
            store = database;

            loadPersistedData();
        }
        initialized = true;
    }

    public PlaylistManager getDatabase() {
        ProcessChecker.ensureInit();
        return database;
    }

    public PlayingModel getCache() {
        return cache;
    }

    public VideoStore getStore() {
        return store;
    }

    private void loadPersistedData() {
        // A null result from either source is replaced by an empty map, so loading still proceeds
        // with no data.
        Map<String, Playlist> playlistMap = PlaylistRepository.getAllPlaylists();
        Map<String, List<Video>> playlistVideos = VideoLibrary.getPlaylistVideos();

        if (playlistMap == null) {
            playlistMap = new LinkedHashMap<>();
        }

        if (playlistVideos == null) {
            playlistVideos = new LinkedHashMap<>();
        }

        List<Playlist> playlists = new ArrayList<>();
        playlists.addAll(playlistMap.values());

        for (Playlist playlist : playlists) {
            // Every playlist gets an entry for its videos, even an empty one, before the database
            // loads them.
            if (!playlistVideos.containsKey(playlist.getId())) {
                playlistVideos.put(playlist.getId(), new ArrayList<Video>());
            }

            // For custom, favorite and history playlists the item count is recomputed from the
            // stored videos, so a favorites playlist with 12 stored videos reports 12; other kinds
            // keep their saved count.
            if (playlist.isCustomPlayList() || playlist.isMyFavoritePlayList() || playlist.isPlayHistoryPlayList()) {
                playlist.setItemCount(playlistVideos.get(playlist.getId()).size());
            }
        }

        database.load(playlists, playlistVideos);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
