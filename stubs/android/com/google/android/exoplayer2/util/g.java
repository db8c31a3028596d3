// Stand-in for ExoPlayer 2.0-2.4 com.google.android.exoplayer2.util.MediaClock (shrunk name g):
// a clock that reports the media position; t() = getPositionUs(), in microseconds.
package com.google.android.exoplayer2.util;

public interface g {
    long t();
}
