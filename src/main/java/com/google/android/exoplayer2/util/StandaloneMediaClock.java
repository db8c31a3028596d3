package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public final class StandaloneMediaClock implements MediaClock {
    private long deltaUs;
    private boolean started;
    private long positionUs;

    /**
     * Sets deltaUs so that now minus deltaUs continues from the stored positionUs, in microseconds.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            this.deltaUs = elapsedRealtimeMinus(this.positionUs);
        }
    }

    /**
     * Freezes the position; getPositionUs() then returns positionUs unchanged until restarted.
     */
    public void stop() {
        if (this.started) {
            this.positionUs = elapsedRealtimeMinus(this.deltaUs);
            this.started = false;
        }
    }

    public void setPositionUs(long elapsedTimeUs) {
        this.positionUs = elapsedTimeUs;
        this.deltaUs = elapsedRealtimeMinus(this.positionUs);
    }

    @Override
    public long getPositionUs() {
        return this.started ? elapsedRealtimeMinus(this.deltaUs) : this.positionUs;
    }

    private long elapsedRealtimeMinus(long referenceTimeUs) {
        return (SystemClock.elapsedRealtime() * 1000) - referenceTimeUs;
    }
}
