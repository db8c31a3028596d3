package com.brilano.common.util.cache;

import android.os.Environment;

public class StorageUtil {
    /**
     * True when the shared external storage is mounted and writable.
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Root of the external storage, ending in "/" so names can be appended directly.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
