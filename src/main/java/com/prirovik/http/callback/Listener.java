/*
 * Callback that receives either the raw response text or an error message.
 */
package com.prirovik.http.callback;

public interface Listener {
    void onSuccess(String rawData);
    void onError(String errorMsg);
}
