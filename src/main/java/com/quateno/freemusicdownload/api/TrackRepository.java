package com.quateno.freemusicdownload.api;

import android.content.Context;

import com.brilano.common.support.AppSettings;
import com.brilano.common.support.ClientIdProvider;
import com.brilano.common.support.StreamUtils;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the charts and the keyword search of the track API, whose base URL is the system property
 * "freemusic.tracks.base". Both answer {"collection":[{"track":{...}}]}. The tracks are stored with
 * TrackDao.saveTracks, so one added to a playlist by id has a row to show.
 */
public class TrackRepository {

    private Context context;

    public TrackRepository(Context context) {
        this.context = context;
    }

    /**
     * The chart response is also kept as the cached data the genres screen shows first on its
     * next start. Tracks marked streamable "false" are left out unless includeUnstreamable.
     */
    public List<Track> fetchTracks(int offset, int limit, boolean includeUnstreamable) throws IOException, JSONException {
        String response = get("/charts?offset=" + offset + "&limit=" + limit);
        List<Track> tracks = parseTracks(response, includeUnstreamable);
        AppSettings.getInstance(context).setCachedData(response);
        return tracks;
    }

    public List<Track> searchTracks(String keyword, int offset, int limit, boolean includeUnstreamable) throws IOException, JSONException {
        String response = get("/search/tracks?q=" + URLEncoder.encode(keyword, "UTF-8") + "&offset=" + offset + "&limit=" + limit);
        return parseTracks(response, includeUnstreamable);
    }

    private String get(String path) throws IOException {
        String base = System.getProperty("freemusic.tracks.base");
        if (base == null) {
            throw new IOException("No track API set in freemusic.tracks.base");
        }
        URL url = new URL(base + path + "&client_id=" + URLEncoder.encode(ClientIdProvider.getClientId(context), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Track API answered " + connection.getResponseCode() + " for " + path);
            }
            return StreamUtils.readString(connection.getInputStream(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fills the tracks as the genres screen reads its cached data: the stream URL is the track's
     * uri plus "/stream?client_id=", missing counts are 0, the duration is in milliseconds.
     */
    private List<Track> parseTracks(String response, boolean includeUnstreamable) throws JSONException {
        List<Track> tracks = new ArrayList<Track>();
        JSONArray collection = new JSONObject(response).getJSONArray("collection");
        for (int i = 0; i < collection.length(); i++) {
            JSONObject trackJsonObject = collection.getJSONObject(i).getJSONObject("track");
            if (!includeUnstreamable && "false".equals(trackJsonObject.getString("streamable"))) {
                continue;
            }
            Track track = new Track();
            track.id = trackJsonObject.getString("id");
            track.title = trackJsonObject.getString("title");
            track.username = trackJsonObject.getJSONObject("user").getString("username");
            track.artworkUrl = trackJsonObject.isNull("artwork_url") ? null : trackJsonObject.getString("artwork_url");
            track.streamUrl = trackJsonObject.getString("uri") + "/stream?client_id=" + ClientIdProvider.getClientId(context);
            track.permalinkUrl = trackJsonObject.isNull("permalink_url") ? null : trackJsonObject.getString("permalink_url");
            track.playbackCount = trackJsonObject.isNull("playback_count") ? 0 : trackJsonObject.getLong("playback_count");
            track.likesCount = trackJsonObject.isNull("likes_count") ? 0 : trackJsonObject.getLong("likes_count");
            track.duration = trackJsonObject.isNull("duration") ? 0 : trackJsonObject.getLong("duration");
            tracks.add(track);
        }
        new TrackDao(context).saveTracks(tracks);
        return tracks;
    }
}
