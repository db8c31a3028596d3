/*
 * Builds the cache directory path from StorageUtil's root path followed by com.brilano/files/,
 * ending in a slash so file names can be appended.
 */
package com.brilano.common.util.cache;

public class CachePaths {
    public static String getCacheDirectory() {
        String cacheDir;
        if (StorageUtil.isStorageAvailable()) {
            cacheDir = StorageUtil.getRootPath() + "com.brilano" + "/" + "files/";
        } else {
            cacheDir = StorageUtil.getRootPath() + "com.brilano" + "/" + "files/";
        }
        return cacheDir;
    }
}
