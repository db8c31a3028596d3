package com.prirovik.http;

/**
 * A request as the API builds it; an HttpCall runs it and hands the result to its Callback.
 */
public class HttpRequest extends BaseRequest {

    public interface Callback extends BaseRequest.Listener {
    }
}
