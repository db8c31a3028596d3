/*
 * Both touch hooks check one flag, slipping, which starts true and can be changed at any time
 * through setSlipping. While the flag is false, both return false and ViewPager's own handlers are
 * never called, so it never starts tracking a drag.
 */
package com.brilano.common.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by finger can be turned off; pages then change only through
 * setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
    private boolean slipping = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlipping(boolean slipping) {
        this.slipping = slipping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slipping && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slipping && super.onTouchEvent(ev);
    }
}
