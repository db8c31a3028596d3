/*
 * Draws a rounded track with a centred label and a circular thumb, and moves the thumb with the
 * finger. A touch that lands on the thumb starts a slide, and each move redraws the thumb, clamped
 * to the track. On release or cancel the view always resets to the start. The listener is told
 * only if the thumb had reached the right end. The thumb's diameter equals the view height, so the
 * view is meant to be wider than it is tall.
 */
package com.prirovik.freemusic.floatwindow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quateno.freemusicdownload.R;

/**
 * Slide-to-unlock control: a thumb dragged from the left end of the track to the right end calls
 * SlideLockListener.onUnlock; let go earlier, it springs back.
 */
public class SlideLockView extends View {
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private String label;
    private SlideLockListener lockListener;
    /**
     * Distance in pixels from the left edge to the thumb's left side, kept between 0 and
     * maxOffset() while sliding.
     */
    private float thumbOffset;
    /**
     * Where the finger sits inside the thumb at touch-down, so the thumb follows without jumping
     * under the finger.
     */
    private float grabX;
    private boolean sliding;

    public SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.slide_lock_track));
        thumbPaint.setColor(getResources().getColor(R.color.slide_lock_thumb));
        textPaint.setColor(getResources().getColor(R.color.white_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.slide_lock_text_size));
        label = getResources().getString(R.string.slide_to_unlock);
    }

    public void setLockListener(SlideLockListener listener) {
        this.lockListener = listener;
    }

    public void reset() {
        sliding = false;
        thumbOffset = 0;
        invalidate();
    }

    /**
     * The furthest the thumb can travel, since the thumb is a circle as wide as the view is tall;
     * e.g. width 300, height 60 gives 240.
     */
    private float maxOffset() {
        return getWidth() - getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Centres the text vertically: ascent is negative, so with radius 30, ascent -20 and
        // descent 5 the baseline is 30 - (-15)/2 = 37.5.
        canvas.drawText(label, getWidth() / 2f, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawCircle(thumbOffset + radius, radius, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                sliding = event.getX() >= thumbOffset && event.getX() <= thumbOffset + getHeight();
                grabX = event.getX() - thumbOffset;
                // Returning false turns the gesture down, so a touch that misses the thumb gets no
                // later MOVE or UP here.
                return sliding;
            case MotionEvent.ACTION_MOVE:
                if (sliding) {
                    // Clamps the finger position minus the grab offset into 0..maxOffset(); e.g.
                    // grabX 20 and finger at 500 with maxOffset 240 gives 240.
                    thumbOffset = Math.max(0, Math.min(maxOffset(), event.getX() - grabX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before reset() clears the state; the thumb must be at the far end, so
                // letting go at 239 of 240 does not unlock.
                boolean unlocked = sliding && thumbOffset >= maxOffset();
                reset();
                // The view is reset before the callback, so it is already back at rest if the
                // listener finishes the screen.
                if (unlocked && lockListener != null) lockListener.onUnlock();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface SlideLockListener {
        void onUnlock();
    }
}
