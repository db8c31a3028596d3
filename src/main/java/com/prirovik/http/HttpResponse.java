package com.prirovik.http;

import java.util.List;
import java.util.Map;

/**
 * The answer to one request. The processors fill it in turn: raw bytes become the body text, the
 * text becomes the parsed body, and the result processor decides success or error.
 */
public class HttpResponse {
    private int code;
    private String message;
    private Map<String, List<String>> headers;
    private byte[] raw;
    private Object body;
    private boolean successful;
    private LoadError error;

    public HttpResponse(int code, String message, Map<String, List<String>> headers, byte[] raw) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.raw = raw;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getHeader(String name) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
        }
        return null;
    }

    public byte[] getRaw() {
        return raw;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public LoadError getError() {
        return error;
    }

    public void setError(LoadError error) {
        this.error = error;
    }
}
