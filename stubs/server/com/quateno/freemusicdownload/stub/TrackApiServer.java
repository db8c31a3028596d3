/*
 * Stand-in for the track API server (the client is com.quateno.freemusicdownload.api.TrackRepository,
 * base URL in the system property "freemusic.tracks.base"). Plain com.sun.net.httpserver on
 * 127.0.0.1 with an ephemeral port. Every answer is computed from the made-up catalogue in
 * stubs/server/data/tracks/catalogue.json:
 *   GET /charts?offset=&limit=&client_id=            the "charts" ids in order
 *   GET /search/tracks?q=&offset=&limit=&client_id=  tracks whose title or user name contains q (ignoring case)
 *   GET /tracks/{id}/artwork.png                     a small placeholder image, for tracks with artwork
 *   GET /tracks/{id}/stream?client_id=               one second of silence as WAV, for streamable tracks
 * Listings answer {"collection":[{"track":{id, title, user:{username}, artwork_url, uri, permalink_url,
 * playback_count, likes_count, duration, streamable}}]}, cut from offset (default 0) to at most limit
 * (default 50) entries. A missing client_id gives 401, a missing q 400, an unknown path or id 404.
 */
package com.quateno.freemusicdownload.stub;

import com.prirovik.freemusic.stub.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrackApiServer extends StubServer {
    private String baseUrl;

    /** Serves the catalogue under stubs/server/data/tracks of the working directory. */
    public TrackApiServer() {
        this(new File(System.getProperty("user.dir"), "stubs/server/data/tracks"));
    }

    public TrackApiServer(File dataDir) {
        super(dataDir, "/");
    }

    /** Starts the server and returns its base URL, e.g. "http://127.0.0.1:40123". */
    @Override
    public String start() throws IOException {
        baseUrl = super.start();
        return baseUrl;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (path.startsWith("/tracks/") && path.endsWith("/artwork.png")) {
            JsonObject track = findTrack(path.substring("/tracks/".length(), path.length() - "/artwork.png".length()));
            if (track == null || !track.get("artwork").getAsBoolean()) {
                sendText(exchange, 404, "no artwork");
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "artwork.png").toPath()));
            }
            return;
        }
        if (!query.containsKey("client_id") || query.get("client_id").isEmpty()) {
            sendText(exchange, 401, "client_id is required");
            return;
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (path.equals("/charts")) {
            for (JsonElement id : catalogue.getAsJsonArray("charts")) {
                found.add(findTrack(id.getAsString()));
            }
        } else if (path.equals("/search/tracks")) {
            if (!query.containsKey("q")) {
                sendText(exchange, 400, "q is required");
                return;
            }
            String keyword = query.get("q").trim().toLowerCase(Locale.ROOT);
            for (JsonElement element : catalogue.getAsJsonArray("tracks")) {
                JsonObject track = element.getAsJsonObject();
                if (track.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                        || track.get("username").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(track);
                }
            }
        } else if (path.startsWith("/tracks/") && path.endsWith("/stream")) {
            JsonObject track = findTrack(path.substring("/tracks/".length(), path.length() - "/stream".length()));
            if (track == null || !track.get("streamable").getAsBoolean()) {
                sendText(exchange, 404, "not streamable");
            } else {
                send(exchange, 200, "audio/wav", silence(8000));
            }
            return;
        } else {
            sendText(exchange, 404, "unknown path");
            return;
        }

        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        JsonArray collection = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JsonObject item = new JsonObject();
            item.add("track", trackJson(found.get(i)));
            collection.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("collection", collection);
        send(exchange, 200, "application/json", body.toString().getBytes("UTF-8"));
    }

    private JsonObject trackJson(JsonObject track) {
        String id = track.get("id").getAsString();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", track.get("title").getAsString());
        JsonObject user = new JsonObject();
        user.addProperty("username", track.get("username").getAsString());
        json.add("user", user);
        if (track.get("artwork").getAsBoolean()) {
            json.addProperty("artwork_url", baseUrl + "/tracks/" + id + "/artwork.png");
        } else {
            json.add("artwork_url", null);
        }
        json.addProperty("uri", baseUrl + "/tracks/" + id);
        json.addProperty("permalink_url", baseUrl + "/tracks/" + id);
        json.addProperty("playback_count", track.get("playback_count").getAsLong());
        json.addProperty("likes_count", track.get("likes_count").getAsLong());
        json.addProperty("duration", track.get("duration").getAsLong());
        json.addProperty("streamable", track.get("streamable").getAsBoolean());
        return json;
    }

    private JsonObject findTrack(String id) {
        for (JsonElement element : catalogue.getAsJsonArray("tracks")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A mono 8-bit PCM WAV of the given number of samples at 8000 Hz, all at the mid level. */
    private static byte[] silence(int samples) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            out.writeByte(128);
        }
        return bytes.toByteArray();
    }
}
