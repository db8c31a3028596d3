package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public final class o implements g {
    private long c;
    private boolean a; //构造默认值false
    private long b;

    /**
     * Sets c so that now minus c continues from the stored position b, in microseconds.
     */
    public void a() {
        if (!this.a) {
            this.a = true;
            this.c = b(this.b);
        }
    }

    /**
     * Freezes the position; t() then returns b unchanged until restarted.
     */
    public void b() {
        if (this.a) {
            this.b = b(this.c);
            this.a = false;
        }
    }

    public void a(long elapsedTimeUs) {
        this.b = elapsedTimeUs;
        this.c = b(this.b);
    }

    @Override
    public long t() {
        return this.a ? b(this.c) : this.b;
    }

    private long b(long referenceTimeUs) {
        return (SystemClock.elapsedRealtime() * 1000) - referenceTimeUs;
    }
}
