// Stand-in for ExoPlayer 2.0-2.4 com.google.android.exoplayer2.util.MediaClock:
// a clock that reports the media position, in microseconds.
package com.google.android.exoplayer2.util;

public interface MediaClock {
    long getPositionUs();
}
