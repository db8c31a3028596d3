/*
 * Animates by redrawing itself. spin() marks the wheel as spinning and records the time. Each
 * onDraw then moves the angle on by the time that has passed, draws a quarter arc inside the
 * square set in onSizeChanged, and asks for the next frame. stopSpinning ends the loop because
 * onDraw returns before asking again.
 */
package com.brilano.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner: an arc that turns round the view's centre while spinning; stopped, nothing is drawn.
 */
public class ProgressWheel extends View {
    /**
     * At this speed a full turn takes about 1.33 seconds.
     */
    private static final float DEGREES_PER_SECOND = 270f;
    private static final float ARC_LENGTH = 90f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private boolean spinning = false;
    private long lastFrameTime;
    private float angle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke turned into pixels by the screen density; at density 2 it is 8 px.
        barPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void spin() {
        // Skipped while already spinning, so a repeated call does not record the time again.
        if (!spinning) {
            spinning = true;
            lastFrameTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void startSpinning() {
        spin();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is drawn centred on the bounds, so half its width is inset to keep it inside
        // the view.
        float inset = barPaint.getStrokeWidth() / 2;
        // The largest square that fits inside the padding, centred; a 200x100 view with no padding
        // gives size 100, left 50, top 0.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Moves by elapsed time rather than per frame, so dropped frames do not slow the turn: 16
        // ms adds 270 * 16 / 1000 = 4.32 degrees.
        angle = (angle + DEGREES_PER_SECOND * (now - lastFrameTime) / 1000f) % 360;
        lastFrameTime = now;
        // drawArc measures angles from three o'clock, so subtracting 90 makes angle 0 start at
        // twelve o'clock.
        canvas.drawArc(circleBounds, angle - 90, ARC_LENGTH, false, barPaint);
        postInvalidateOnAnimation();
    }
}
