package com.prirovik.http;

/**
 * Why a load failed: the HTTP status (-1 when no answer came) and a message.
 */
public class LoadError {
    private int code;
    private String message;

    public LoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
