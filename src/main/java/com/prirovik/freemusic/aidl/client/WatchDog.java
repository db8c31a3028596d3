/*
 * Checks the daemon binding periodically and triggers a rebind when it has dropped. start() resets
 * the reference time and replaces any running Timer with one that ticks every second after a
 * one-second delay. Each tick runs watchTask, which acts only once at least 3 seconds have passed
 * since that reference time. A failed check logs and moves the reference time forward, which
 * spaces out further attempts.
 */
package com.prirovik.freemusic.aidl.client;

import android.os.RemoteException;

import com.prirovik.freemusic.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * To make sure bounding to DaemonService works fine, otherwise we can rebind without user action
 */
public class WatchDog {

    //=================================================================================================================
    // :: MEMBERS
    //=================================================================================================================

    private static WatchDog instance;
    public static synchronized WatchDog getInstance() {
        if (instance == null)
            instance = new WatchDog();
        return instance;
    }

    protected WatchDog() {}


    /**
     * Set by startTimer and after each failed check, never after a successful one, so once 3
     * seconds have passed every later tick checks again.
     */
    private long lastCheckTime;
    private Timer timer;
    /**
     * The check itself; each start() schedules it through a new TimerTask, because a TimerTask
     * that was already scheduled cannot be scheduled again.
     */
    private TimerTask watchTask = new TimerTask() {
        @Override
        public void run() {
            // Example: start at t=0 with ticks at 1, 2 and 3 seconds; the tick near 3 s sees a
            // diff of about 3000 and checks. If that check throws, the next check waits until
            // about 6 s, which gives the rebind time to complete.
            long diff = System.currentTimeMillis() - lastCheckTime;
            if (diff >= 3000)
                try {
                    DaemonServiceManager.getInstance().ensureConnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    LogUtil.log("WatchDog barked");
                    lastCheckTime = System.currentTimeMillis();
                }
        }
    };

    //=================================================================================================================
    // :: PUBLIC METHODS
    //=================================================================================================================

    public void start() {
        startTimer();
    }

    //=================================================================================================================
    // :: PRIVATE METHODS
    //=================================================================================================================

    // Starts the timer
    private void startTimer() {
        lastCheckTime = System.currentTimeMillis();
        // Cancelling the old Timer first means repeated start() calls leave only one timer
        // running.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                watchTask.run();
            }
        }, 1000, 1000);
    }

    // Stops timer
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
