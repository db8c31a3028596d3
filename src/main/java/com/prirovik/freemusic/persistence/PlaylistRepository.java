package com.prirovik.freemusic.persistence;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.persistence.entity.PlayListEntity;
import com.prirovik.freemusic.persistence.entity.PlayListsEntityDao;
import com.prirovik.http.util.GsonHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between Playlist beans and entities stored as JSON, keyed by playlist id.
 */
public class PlaylistRepository {

    public static Map<String, Playlist> getAllPlaylists() {
        List<PlayListEntity> plists = PersistenceManager.getInstance().getPlayListsDao().d();
        // The LinkedHashMap keeps the DAO's load order. A repeated id keeps the first position but
        // the last value.
        Map<String, Playlist> playlists = new LinkedHashMap<>();
        for (PlayListEntity playlist : plists) {
            Playlist p = toPlaylist(playlist);
            playlists.put(p.getId(), p);
        }

        return playlists;
    }


    public static boolean savePlaylist(Playlist playlist) {
        PlayListEntity entity = toEntity(playlist);
        // Returns true when the DAO call gives back a positive value.
        return PersistenceManager.getInstance().getPlayListsDao().b(entity) > 0;
    }

    public static void deletePlaylist(Playlist playlist) {
        PlayListEntity entity = toEntity(playlist);
        PersistenceManager.getInstance().getPlayListsDao().e(entity);

    }

    public static void updatePlaylist(Playlist playlist) {

        // Looks up the stored row by playlist id and writes that same row back. The fields of the
        // argument are not copied into it.
        PlayListEntity planet = PersistenceManager.getInstance().getPlayListsDao().e().a(PlayListsEntityDao.Properties.playListId.a(playlist.getId())).a().b();
        PersistenceManager.getInstance().getPlayListsDao().c(planet);


    }


    public static Playlist toPlaylist(PlayListEntity entity) {
        String json = entity.getPlayListDetails();
        return GsonHolder.getGson().a(json, Playlist.class);
    }

    public static PlayListEntity toEntity(Playlist playlist) {
        PlayListEntity entity = new PlayListEntity();
        entity.setPlayListId(playlist.getId());
        String json = GsonHolder.getGson().a(playlist);
        entity.setPlayListDetails(json);
        return entity;
    }
}
