/*
 * Stand-in for the app's video API server (the client is data.youtube.url.YouTubeUrls and
 * YouTubeRequests). Plain com.sun.net.httpserver on 127.0.0.1 with an ephemeral port. Every answer
 * is computed from the made-up catalogue in stubs/server/data/video/catalogue.json:
 *   GET /v1/main?region=&hl=                  shelves of playlists, one per "shelf" in catalogue order
 *   GET /v1/playlist/{id}?region=&hl=         the videos of one playlist, paged
 *   GET /v1/search?q=&region=&hl=             videos whose title contains q (ignoring case), paged
 *   GET /v1/playlist?type=&region=&hl=        playlists of one shelf ("genres", "explore"), paged
 *   GET /v1/thumb/{id}                        a small placeholder image for any known id
 * Pages hold "pageSize" items; the next page is asked for with &continuation=<token>, and the last
 * page answers an empty token. region and hl must be present (else 400); an unknown playlist id
 * gives 404. Answers are gzipped when the request accepts gzip.
 */
package com.prirovik.freemusic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class VideoApiServer extends StubServer {
    private String baseUrl;

    /** Serves the catalogue under stubs/server/data/video of the working directory. */
    public VideoApiServer() {
        this(new File(System.getProperty("user.dir"), "stubs/server/data/video"));
    }

    public VideoApiServer(File dataDir) {
        super(dataDir, "/v1/");
    }

    /** Starts the server and returns its base URL, e.g. "http://127.0.0.1:40123/v1/". */
    @Override
    public String start() throws IOException {
        baseUrl = super.start() + "/v1/";
        return baseUrl;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/v1/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (path.startsWith("thumb/")) {
            if (findPlaylist(decode(path.substring(6))) == null && findVideo(decode(path.substring(6))) == null) {
                sendText(exchange, 404, "unknown id");
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "thumb.png").toPath()));
            }
            return;
        }
        if (!query.containsKey("region") || !query.containsKey("hl")) {
            sendText(exchange, 400, "region and hl are required");
            return;
        }

        JsonObject body;
        if (path.equals("main")) {
            body = mainPage();
        } else if (path.equals("playlist") && query.containsKey("type")) {
            List<JsonElement> results = new ArrayList<>();
            for (JsonElement playlist : catalogue.getAsJsonArray("playlists")) {
                if (query.get("type").equals(playlist.getAsJsonObject().get("shelf").getAsString())) {
                    results.add(playlistResult(playlist.getAsJsonObject()));
                }
            }
            body = page(results, query.get("continuation"));
        } else if (path.startsWith("playlist/")) {
            JsonObject playlist = findPlaylist(decode(path.substring("playlist/".length())));
            if (playlist == null) {
                sendText(exchange, 404, "unknown playlist");
                return;
            }
            List<JsonElement> results = new ArrayList<>();
            for (JsonElement videoId : playlist.getAsJsonArray("videos")) {
                results.add(playlistItem(findVideo(videoId.getAsString())));
            }
            body = page(results, query.get("continuation"));
        } else if (path.equals("search") && query.containsKey("q")) {
            String keyword = query.get("q").trim().toLowerCase(Locale.ROOT);
            List<JsonElement> results = new ArrayList<>();
            for (JsonElement video : catalogue.getAsJsonArray("videos")) {
                String title = video.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
                if (!keyword.isEmpty() && title.contains(keyword)) {
                    results.add(searchResult(video.getAsJsonObject()));
                }
            }
            body = page(results, query.get("continuation"));
        } else {
            sendText(exchange, 404, "unknown endpoint");
            return;
        }
        if (body == null) {
            sendText(exchange, 400, "bad continuation");
            return;
        }

        byte[] json = body.toString().getBytes("UTF-8");
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(json);
            gzip.close();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            json = zipped.toByteArray();
        }
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** One shelf per distinct "shelf" value, in the order the catalogue first names it. */
    private JsonObject mainPage() {
        Map<String, JsonArray> shelves = new LinkedHashMap<>();
        for (JsonElement playlist : catalogue.getAsJsonArray("playlists")) {
            String shelf = playlist.getAsJsonObject().get("shelf").getAsString();
            if (!shelves.containsKey(shelf)) {
                shelves.put(shelf, new JsonArray());
            }
            shelves.get(shelf).add(playlistResult(playlist.getAsJsonObject()));
        }
        JsonArray items = new JsonArray();
        for (JsonArray list : shelves.values()) {
            JsonObject shelf = new JsonObject();
            shelf.add("list", list);
            items.add(shelf);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        return body;
    }

    /** Cuts one page from the results; null when the token is not an offset inside them. */
    private JsonObject page(List<JsonElement> results, String continuation) {
        int pageSize = catalogue.get("pageSize").getAsInt();
        int from;
        try {
            from = continuation == null ? 0 : Integer.parseInt(continuation);
        } catch (NumberFormatException e) {
            return null;
        }
        if (from < 0 || (from > 0 && from >= results.size())) {
            return null;
        }
        int to = Math.min(results.size(), from + pageSize);
        JsonArray items = new JsonArray();
        for (JsonElement result : results.subList(from, to)) {
            items.add(result);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.addProperty("continuation", to < results.size() ? String.valueOf(to) : "");
        return body;
    }

    private JsonObject playlistItem(JsonObject video) {
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("videoId", video.get("id").getAsString());
        JsonObject snippet = snippet(video);
        snippet.add("resourceId", resourceId);
        JsonObject playlistItem = new JsonObject();
        playlistItem.add("snippet", snippet);
        return pair(playlistItem, videoDetails(video));
    }

    private JsonObject searchResult(JsonObject video) {
        JsonObject id = new JsonObject();
        id.addProperty("videoId", video.get("id").getAsString());
        JsonObject result = new JsonObject();
        result.add("id", id);
        result.add("snippet", snippet(video));
        return pair(result, videoDetails(video));
    }

    private JsonObject playlistResult(JsonObject playlist) {
        JsonObject id = new JsonObject();
        id.addProperty("playlistId", playlist.get("id").getAsString());
        JsonObject result = new JsonObject();
        result.add("id", id);
        result.add("snippet", snippet(playlist));
        JsonObject contentDetails = new JsonObject();
        contentDetails.addProperty("itemCount", playlist.getAsJsonArray("videos").size());
        JsonObject video = new JsonObject();
        video.add("contentDetails", contentDetails);
        return pair(result, video);
    }

    private JsonObject snippet(JsonObject entry) {
        JsonObject medium = new JsonObject();
        medium.addProperty("url", baseUrl + "thumb/" + entry.get("id").getAsString());
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("medium", medium);
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", entry.get("title").getAsString());
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    private JsonObject videoDetails(JsonObject video) {
        JsonObject statistics = new JsonObject();
        statistics.add("viewCount", video.get("viewCount"));
        statistics.add("likeCount", video.get("likeCount"));
        statistics.add("dislikeCount", video.get("dislikeCount"));
        JsonObject contentDetails = new JsonObject();
        contentDetails.add("duration", video.get("duration"));
        JsonObject details = new JsonObject();
        details.add("statistics", statistics);
        details.add("contentDetails", contentDetails);
        return details;
    }

    private static JsonObject pair(JsonObject playlistItem, JsonObject video) {
        JsonObject pair = new JsonObject();
        pair.add("playlistItem", playlistItem);
        pair.add("video", video);
        return pair;
    }

    private JsonObject findPlaylist(String id) {
        return find("playlists", id);
    }

    private JsonObject findVideo(String id) {
        return find("videos", id);
    }

    private JsonObject find(String kind, String id) {
        for (JsonElement entry : catalogue.getAsJsonArray(kind)) {
            if (entry.getAsJsonObject().get("id").getAsString().equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }
}
