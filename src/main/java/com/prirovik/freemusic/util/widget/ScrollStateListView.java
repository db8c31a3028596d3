/*
 * A ListView that reports when scrolling stops at the last row. At construction it installs its
 * own scroll listener on the superclass. It also overrides setOnScrollListener to store the
 * caller's listener instead of installing it, so a client listener receives both callbacks first
 * and the internal logic runs afterwards. onScroll records the index of the last visible row, and
 * onScrollStateChanged compares that index with the adapter count when scrolling becomes idle.
 */
package com.prirovik.freemusic.util.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollStateListView extends ListView{
    private OnScrollListener userScrollListener;
    private ScrollToBottomListener scrollToBottomListener;
    /**
     * Index of the last row seen in the most recent onScroll; it stays 0 until the first callback.
     */
    private int lastVisiblePosition;

    public ScrollStateListView(Context context) {
        super(context);

        initListeners();
    }

    public ScrollStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }

    public ScrollStateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollStateListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initListeners();
    }


    /**
     * Overridden so callers cannot replace the internal listener; their listener is kept and
     * called from inside it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    private void initListeners() {
        installScrollListener();
    }

    private void installScrollListener() {
        AbsListView.OnScrollListener listener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Fires only when scrolling settles. For example, with 20 items and rows 15 to 19
                // visible, 19 ≥ 20 − 1 passes. An adapter with no items also passes, since the
                // bound becomes −1.
                if (scrollToBottomListener != null &&
                        scrollState == SCROLL_STATE_IDLE &&
                        getAdapter() != null &&
                        lastVisiblePosition >= getAdapter().getCount() - 1) {
                    scrollToBottomListener.onScrollToBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // For example, firstVisibleItem 15 with 5 visible rows gives 15 + 5 − 1 = 19.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }
        };

        // The listener is installed on the superclass directly, because the overridden setter
        // above would only store it.
        super.setOnScrollListener(listener);
    }

    public void setOnScrollToBottomListener(ScrollToBottomListener listener) {
        this.scrollToBottomListener = listener;
    }

    public interface ScrollToBottomListener {
        void onScrollToBottom();
    }
}
