/*
 * Creates a directory and any missing parents; returns false for a null path or a failed creation,
 * true if the path already exists.
 */
package com.brilano.common.util.cache;

import java.io.File;

public class FileUtil {
    private static final LogConfig logConfig = LogConfigHolder.getLogConfig();

    public static boolean ensureDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }
}
