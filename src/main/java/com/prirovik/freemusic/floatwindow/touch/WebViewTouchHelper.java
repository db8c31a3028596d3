package com.prirovik.freemusic.floatwindow.touch;

import android.view.MotionEvent;
import android.view.View;

public class WebViewTouchHelper {

    /**
     * Whether the event's screen point lies inside the view's on-screen bounds; false for no view.
     */
    public static boolean isTouchInView(View view, MotionEvent ev) {
        if (view == null) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
