/*
 * Works as one step in the request's processor list and must follow a step that stores the body as
 * a String, since any other body, or a status outside 200 to 299, is left untouched.
 */
package com.prirovik.http.processor;

import com.google.gson.reflect.TypeToken;
import com.prirovik.http.HttpRequest;
import com.prirovik.http.HttpResponse;
import com.prirovik.http.util.GsonHolder;

/**
 * Parses the body text of a 2xx answer into the type the token names.
 */
public class GsonProcessor<T> implements Processor {
    private TypeToken<T> type;

    public GsonProcessor(TypeToken<T> type) {
        this.type = type;
    }

    @Override
    public void process(HttpRequest request, HttpResponse response) throws Exception {
        if (response.getCode() / 100 == 2 && response.getBody() instanceof String) {
            // A malformed body throws here, which ends the processor chain.
            T parsed = GsonHolder.getGson().fromJson((String) response.getBody(), type.getType());
            response.setBody(parsed);
        }
    }
}
