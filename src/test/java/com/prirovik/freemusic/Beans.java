package com.prirovik.freemusic;

import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.quateno.freemusicdownload.persistence.Track;

/** The beans the tests hand the app: a video, a playlist, a track, by id and title. */
public final class Beans {

    public static Video video(String id) {
        Video video = new Video();
        video.setId(id);
        video.setTitle("Title " + id);
        return video;
    }

    public static Playlist playlist(String id, String title) {
        Playlist playlist = new Playlist();
        playlist.setId(id);
        playlist.setTitle(title);
        return playlist;
    }

    public static Track track(String id, String title) {
        Track track = new Track();
        track.id = id;
        track.title = title;
        return track;
    }
}
