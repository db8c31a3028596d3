/*
 * Receives a fetch's start signal, each result page with whether more pages remain, and errors as
 * LoadError.
 */
package com.prirovik.freemusic.data.loader;

import com.prirovik.http.LoadError;

import java.util.List;

public interface LoadCallback<T>{
    void onLoadStart();
    void onResult(List<T> result, boolean hasMore);
    void onError(LoadError error);
}
