/*
 * Works out once per process whether the code is running in the process named
 * "com.quateno.freemusicdownload". It reads the process name from /proc/self/cmdline and falls
 * back to ApplicationInfo.processName. init caches the name and the result, and isInMusicProcess
 * returns false until init has run. ensureInit guards code that is allowed only in that process by
 * throwing in any other.
 */
package com.prirovik.freemusic;

import android.text.TextUtils;

import com.prirovik.freemusic.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessChecker {
    private static boolean inMusicProcess = false;
    private static String processName;
    private static volatile boolean initialized = false;

    public static void init() {
        if (!initialized) {
            LogUtil.log("FreeMusicProcess init");

            processName = readProcessName();
            inMusicProcess = "com.quateno.freemusicdownload".equals(processName);
            // The flag is set only after both cached values are written, so later callers skip the
            // file read.
            initialized = true;

            LogUtil.log("FreeMusicProcess finish");
        }
    }

    public static boolean isInMusicProcess() {
        return inMusicProcess;
    }

    public static void ensureInit() {
        if (!initialized) {
            init();
        }
        if (!isInMusicProcess()) {
            // Code called from any other process fails fast with an unchecked exception that has
            // no message.
            throw new RuntimeException();
        }
    }

    private static String readProcessName() {
        File file = new File("/proc/self/cmdline");
        if (!file.exists() || file.isDirectory()) {
            // The fallback is the application's default process name from its ApplicationInfo.
            return FreeMusicApplication.getAppContext().getApplicationInfo().processName;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content.
            String line = bufferedReader.readLine();
            if (TextUtils.isEmpty(line)) {
                return FreeMusicApplication.getAppContext().getApplicationInfo().processName;
            }
            // trim strips leading and trailing characters up to U+0020, which removes the trailing
            // NUL after the process name.
            return line.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return FreeMusicApplication.getAppContext().getApplicationInfo().processName;
        } finally {
            // The reader is closed on every path, including the early returns, and a failed close
            // is only printed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
