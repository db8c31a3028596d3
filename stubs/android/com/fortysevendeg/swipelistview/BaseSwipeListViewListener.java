// Stand-in for 47 Degrees SwipeListView com.fortysevendeg.swipelistview.BaseSwipeListViewListener:
// the callbacks SwipeListView makes from real touches; each does nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A tap on the front view of the row at position. */
    public void onClickFrontView(int position) {
    }

    /** A tap on the uncovered back view of the row at position. */
    public void onClickBackView(int position) {
    }

    /**
     * Asked when a touch starts on the row at position: the swipe mode for this touch, or
     * SwipeListView.SWIPE_MODE_DEFAULT to use the list's own mode.
     */
    public int onChangeSwipeMode(int position) {
        return SwipeListView.SWIPE_MODE_DEFAULT;
    }

    /** The row at position was swiped away by SwipeListView.dismiss. */
    public void onDismiss(int position, boolean toRight) {
    }
}
