package com.prirovik.http.processor;

import com.prirovik.http.HttpRequest;
import com.prirovik.http.HttpResponse;
import com.prirovik.http.LoadError;

/**
 * Decides the outcome: a 2xx answer is successful, anything else carries its status as the error.
 */
public class ResultProcessor implements Processor {

    @Override
    public void process(HttpRequest request, HttpResponse response) throws Exception {
        if (response.getCode() / 100 == 2) {
            response.setSuccessful(true);
        } else {
            response.setBody(null);
            response.setError(new LoadError(response.getCode(), response.getMessage()));
        }
    }
}
