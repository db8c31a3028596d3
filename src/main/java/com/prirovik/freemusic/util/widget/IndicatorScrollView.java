/*
 * Horizontal scroll view that drives its own Scroller. On each computeScroll pass, while that
 * Scroller still has motion in progress, the view moves to the Scroller's current offset and
 * schedules another redraw. The motion thus plays frame by frame before the parent's own scroll
 * handling runs.
 */
package com.prirovik.freemusic.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class IndicatorScrollView extends HorizontalScrollView {
    private Scroller scroller;

    public IndicatorScrollView(Context context) {
        super(context);
        initScroller();
    }

    public IndicatorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
