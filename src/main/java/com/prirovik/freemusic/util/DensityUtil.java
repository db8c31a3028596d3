/*
 * Converts dp to pixels with the app's display density, rounding to nearest: density 1.5 and 3 dp
 * give 4.5 + 0.5 = 5 px.
 */
package com.prirovik.freemusic.util;

import com.prirovik.freemusic.FreeMusicApplication;

public class DensityUtil {
    public static int dpToPx(float dp) {
        float density =
                FreeMusicApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5f);
    }
}
