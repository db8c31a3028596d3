package com.prirovik.http.processor;

import com.prirovik.http.HttpRequest;

import java.net.HttpURLConnection;

/**
 * Readies the connection before it is sent: 15 second timeouts, gzip accepted, and caches allowed,
 * so an installed response cache may answer by the request's own Cache-Control header.
 */
public class DefaultPreprocessor {

    public void prepare(HttpRequest request, HttpURLConnection connection) {
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(true);
        connection.setRequestProperty("Accept-Encoding", "gzip");
    }
}
