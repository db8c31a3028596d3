/*
 * Builds a Cache-Control max-stale directive; e.g. 60 gives "max-stale=60".
 */
package com.prirovik.freemusic.data.youtube.cache;

public class CacheControl {

    public static String maxStale(int cacheTime) {
        return "max-stale=" + cacheTime;
    }
}
