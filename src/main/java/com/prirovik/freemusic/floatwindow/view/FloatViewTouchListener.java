/*
 * Tells a drag from a tap using the down point and the system touch slop. DOWN records the point
 * and clears the drag flag, MOVE sets the flag once the finger passes the slop and then forwards
 * each move, and UP decides. The move listener is optional, but this must be attached to a
 * FloatView, because UP casts the view to one.
 */
package com.prirovik.freemusic.floatwindow.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touches on the FloatView: a drag is reported to the OnMoveListener (which moves the window), a
 * tap reaches FloatView.onVisibilityChanged.
 */
public class FloatViewTouchListener implements View.OnTouchListener {
    private FloatView.OnMoveListener onMoveListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public void setOnMoveListener(FloatView.OnMoveListener listener) {
        this.onMoveListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, which stay the same when the window moves under the
                // finger.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                if (onMoveListener != null) onMoveListener.onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Once set, dragging stays true until the next DOWN, so a finger that comes back
                // near the start is still a drag; with a slop of 8 px, a 5 px jitter stays a tap.
                if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging && onMoveListener != null) {
                    onMoveListener.onMove((int) event.getRawX(), (int) event.getRawY(), event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    ((FloatView) v).onVisibilityChanged();
                }
                // Sent after every gesture, tap or drag alike.
                if (onMoveListener != null) onMoveListener.onMoveFinished();
                break;
        }
        // Consumes every event; returning true on DOWN is what keeps the rest of the gesture's
        // MOVE and UP events coming here.
        return true;
    }
}
