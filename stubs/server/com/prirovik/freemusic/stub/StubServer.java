/*
 * Common part of the stand-in API servers (VideoApiServer, TrackApiServer): a plain
 * com.sun.net.httpserver on 127.0.0.1 with an ephemeral port that reads its made-up catalogue.json
 * at start and hands every request of its context to answer().
 */
package com.prirovik.freemusic.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StubServer {
    protected final File dataDir;
    protected JsonObject catalogue;
    private final String context;
    private HttpServer server;

    protected StubServer(File dataDir, String context) {
        this.dataDir = dataDir;
        this.context = context;
    }

    /** Starts the server and returns its origin, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), "UTF-8")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(context, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    protected abstract void answer(HttpExchange exchange) throws IOException;

    protected static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                query.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return query;
    }

    protected static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    protected static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes("UTF-8"));
    }

    protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
