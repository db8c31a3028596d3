package com.prirovik.http.processor;

import com.prirovik.http.HttpRequest;
import com.prirovik.http.HttpResponse;

/**
 * One step that works on a response after it arrived; steps run in the order they were added.
 */
public interface Processor {
    void process(HttpRequest request, HttpResponse response) throws Exception;
}
