/*
 * Gives access to a process-wide helper, obtained through ApplicationBackgroundThread's singleton.
 * The helper owns a Handler for the thread that first created it, plus a started HandlerThread
 * with its own Handler. post and getMainHandler both use the first Handler.
 */
package com.prirovik.freemusic.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.prirovik.freemusic.FreeMusicApplication;

public class BackgroundThreadHelper {

    protected BackgroundThreadHelper() {
        // The no-argument Handler binds to the Looper of the constructing thread, so posted
        // runnables reach the main thread only if the instance is first created there.
        mainHandler = new Handler();
        handlerThread = new HandlerThread("BackgroundThreadHelper");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);
    }

    public static void post(Runnable runnable) {
        getInstance().mainHandler.post(runnable);
    }

    public static BackgroundThreadHelper getInstance() {
        return ApplicationBackgroundThread.createInstance(FreeMusicApplication.getAppContext());
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static Handler getMainHandler() {
        return getInstance().mainHandler;
    }

    private Handler mainHandler;
    private Handler handler;
    private Looper looper;
    private HandlerThread handlerThread;
}
