/*
 * Static bridge between Playlist objects and their stored PlayListEntity rows. Each playlist is
 * stored as its id plus a Gson JSON copy of the whole object, and reads decode that JSON back.
 * Every operation goes through the DAO from PersistenceManager.getInstance().
 */
package com.prirovik.freemusic.persistence;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.persistence.entity.PlayListEntity;
import com.prirovik.http.util.GsonHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistRepository {

    public static Map<String, Playlist> getAllPlaylists() {
        List<PlayListEntity> plists = PersistenceManager.getInstance().getPlayListsDao().loadAll();
        // LinkedHashMap keeps the order that loadAll returns. If two rows decode to the same id,
        // only the later one is kept.
        Map<String, Playlist> playlists = new LinkedHashMap<>();
        for (PlayListEntity playlist : plists) {
            Playlist p = toPlaylist(playlist);
            playlists.put(p.getId(), p);
        }

        return playlists;
    }


    public static boolean savePlaylist(Playlist playlist) {
        PlayListEntity entity = toEntity(playlist);
        // insertOrReplace returns the row id, and the method reports success when that id is
        // positive.
        return PersistenceManager.getInstance().getPlayListsDao().insertOrReplace(entity) > 0;
    }

    public static void deletePlaylist(Playlist playlist) {
        // A new entity is built from the playlist, and greenDAO's delete matches it by its key.
        PlayListEntity entity = toEntity(playlist);
        PersistenceManager.getInstance().getPlayListsDao().delete(entity);

    }

    public static void updatePlaylist(Playlist playlist) {

        // Writes the argument's fields over the stored row with the same playlist id.
        PlayListEntity entity = toEntity(playlist);
        PersistenceManager.getInstance().getPlayListsDao().update(entity);


    }


    public static Playlist toPlaylist(PlayListEntity entity) {
        String json = entity.getPlayListDetails();
        // Gson returns null for null details, so in that case this method returns null.
        return GsonHolder.getGson().fromJson(json, Playlist.class);
    }

    public static PlayListEntity toEntity(Playlist playlist) {
        PlayListEntity entity = new PlayListEntity();
        entity.setPlayListId(playlist.getId());
        String json = GsonHolder.getGson().toJson(playlist);
        entity.setPlayListDetails(json);
        return entity;
    }
}
