/*
 * Base for on-disk caches: subclasses supply the directory and the key-to-path mapping, and
 * construction creates the directory and logs the result.
 */
package com.brilano.common.util.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;

public abstract class CacheDirectory {
    private String directory;

    public CacheDirectory(Context context) {
        // Runs a subclass override during construction, before the subclass's own fields are set.
        directory = getDirectory();
        String msg = "FileHelper.createDirectory:" + directory + ", ret = " + FileUtil.ensureDirectory(directory);
        Log.e("", msg);
    }

    public abstract String getDirectory();

    public abstract String getCachePath(String key);

    public File getFile(String key) {
        String path = getCachePath(key);
        return new File(path);
    }
}
