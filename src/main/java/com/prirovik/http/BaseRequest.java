package com.prirovik.http;

import com.prirovik.http.processor.DefaultPreprocessor;
import com.prirovik.http.processor.Processor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one GET request is made of: url, headers, the listener that gets the response, the
 * preprocessor that readies the connection and the processors that turn the raw answer into the
 * response's body, in the order they were added. Each setter returns the request for chaining.
 */
public abstract class BaseRequest {

    public interface Listener {
        void onResponse(HttpRequest request, HttpResponse response);
    }

    String url;
    Listener listener;
    DefaultPreprocessor preprocessor;
    Map<String, String> headers = new LinkedHashMap<>();
    List<Processor> processors = new ArrayList<>();

    public BaseRequest url(String url) {
        this.url = url;
        return this;
    }

    public BaseRequest listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public BaseRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BaseRequest preprocessor(DefaultPreprocessor preprocessor) {
        this.preprocessor = preprocessor;
        return this;
    }

    public BaseRequest addProcessor(Processor processor) {
        processors.add(processor);
        return this;
    }
}
