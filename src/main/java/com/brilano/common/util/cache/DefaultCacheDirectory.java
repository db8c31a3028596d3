/*
 * Caches files in the CachePaths directory, each named by its key's decimal hashCode, e.g. key "a"
 * becomes file 97; keys with equal hashes share a file.
 */
package com.brilano.common.util.cache;

import android.content.Context;

public class DefaultCacheDirectory extends CacheDirectory {
    public DefaultCacheDirectory(Context context) {
        super(context);
    }

    @Override
    public String getDirectory() {
        return CachePaths.getCacheDirectory();
    }

    @Override
    public String getCachePath(String key) {
        final String filename = String.valueOf(key.hashCode());
        return getDirectory() + filename;
    }
}
