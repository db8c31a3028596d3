package com.brilano.common.util.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by key, least recently used dropped first once they take more than a quarter of the
 * heap. A null bitmap may be stored (a failed load) and counts as no bytes. All methods are
 * synchronized, since loader threads and the UI thread share one cache.
 */
public class MemoryCache {
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private final long limit = Runtime.getRuntime().maxMemory() / 4;
    private long size = 0;

    public synchronized Bitmap get(String key) {
        return cache.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        Bitmap old = cache.put(key, bitmap);
        size += sizeOf(bitmap) - sizeOf(old);
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        while (size > limit && it.hasNext()) {
            size -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
