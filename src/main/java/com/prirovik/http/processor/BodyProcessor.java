package com.prirovik.http.processor;

import com.prirovik.http.HttpRequest;
import com.prirovik.http.HttpResponse;
import com.prirovik.http.util.GzipUtils;

/**
 * Turns the raw bytes into the body text (UTF-8), unzipping them first when the server sent gzip.
 */
public class BodyProcessor implements Processor {

    @Override
    public void process(HttpRequest request, HttpResponse response) throws Exception {
        byte[] raw = response.getRaw();
        if (raw == null) {
            return;
        }
        if ("gzip".equalsIgnoreCase(response.getHeader("Content-Encoding"))) {
            raw = GzipUtils.decompress(raw);
        }
        response.setBody(new String(raw, "UTF-8"));
    }
}
