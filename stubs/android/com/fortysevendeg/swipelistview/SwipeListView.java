// Stand-in for 47 Degrees SwipeListView com.fortysevendeg.swipelistview.SwipeListView: a ListView whose
// rows have a front view (handed in by the adapter through recycle) over a back view. A horizontal drag
// moves the front view; released past half way it opens (reveals the back view, leaving offsetLeft of the
// front visible) or closes again. Taps on the front view and on the uncovered back view go to the listener.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_DISMISS = 1;

    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private float offsetLeft = 0;
    private long animationTime = 200;
    private boolean swipeOpenOnLongPress = true;

    /** Front view of each bound row and the position it is bound to. */
    private final Map<View, Integer> frontViews = new WeakHashMap<View, Integer>();
    private final SparseBooleanArray opened = new SparseBooleanArray();

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downFrontView;
    private int touchSwipeMode;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener != null ? listener : new BaseSwipeListViewListener();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /** Binds a (possibly recycled) row's front view to position and shows that position's open state. */
    public void recycle(View frontView, int position) {
        recycle(frontView, position, opened.get(position));
    }

    /** Binds the row's front view to position and puts it open or closed. */
    public void recycle(View frontView, int position, boolean opened) {
        frontViews.put(frontView, position);
        this.opened.put(position, opened);
        frontView.setTranslationX(opened ? openedX(frontView) : 0);
        frontView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer bound = frontViews.get(v);
                if (bound != null) {
                    listener.onClickFrontView(bound);
                }
            }
        });
        if (swipeOpenOnLongPress) {
            frontView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Integer bound = frontViews.get(v);
                    if (bound != null) {
                        animateTo(v, bound, true);
                    }
                    return true;
                }
            });
        } else {
            frontView.setOnLongClickListener(null);
            frontView.setLongClickable(false);
        }
    }

    /** Closes the row at position with an animation. */
    public void closeAnimate(int position) {
        View front = findFrontView(position);
        if (front != null) {
            animateTo(front, position, false);
        } else {
            opened.put(position, false);
        }
    }

    /** Slides the row at position out of the list, then tells the listener through onDismiss. */
    public void dismiss(final int position) {
        final View front = findFrontView(position);
        final boolean toRight = front != null && front.getTranslationX() > 0;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                forgetPosition(position);
                listener.onDismiss(position, toRight);
            }
        };
        if (front == null) {
            done.run();
            return;
        }
        float width = front.getWidth() > 0 ? front.getWidth() : getWidth();
        front.animate().translationX(toRight ? width : -width).setDuration(animationTime).withEndAction(done);
    }

    /** A tap on the row that no child took: the tap landed on the uncovered back view. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        listener.onClickBackView(position);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startsSwipe(ev)) {
                    beginSwipe(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startsSwipe(ev)) {
                    beginSwipe(ev);
                }
                if (swiping) {
                    downFrontView.setTranslationX(dragX(ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    finishSwipe();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    animateTo(downFrontView, downPosition, opened.get(downPosition));
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        swiping = false;
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        downFrontView = downPosition == INVALID_POSITION ? null : findFrontView(downPosition);
        touchSwipeMode = swipeMode;
        if (downFrontView != null) {
            int asked = listener.onChangeSwipeMode(downPosition);
            if (asked != SWIPE_MODE_DEFAULT) {
                touchSwipeMode = asked;
            }
        }
    }

    /** From here on the touch moves the row; the list's own tap and scroll handling is cancelled. */
    private void beginSwipe(MotionEvent ev) {
        swiping = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean startsSwipe(MotionEvent ev) {
        if (downFrontView == null || touchSwipeMode == SWIPE_MODE_NONE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean open = opened.get(downPosition);
        if (dx < 0) {
            return !open && (touchSwipeMode == SWIPE_MODE_LEFT || touchSwipeMode == SWIPE_MODE_BOTH);
        }
        return open || touchSwipeMode == SWIPE_MODE_RIGHT || touchSwipeMode == SWIPE_MODE_BOTH;
    }

    /** Where the front view goes for a drag of dx from the touch start; left swipes stop at the open place. */
    private float dragX(float dx) {
        float start = opened.get(downPosition) ? openedX(downFrontView) : 0;
        float x = start + dx;
        if (touchSwipeMode == SWIPE_MODE_LEFT) {
            return Math.max(openedX(downFrontView), Math.min(0, x));
        }
        return x;
    }

    private void finishSwipe() {
        float x = downFrontView.getTranslationX();
        float openX = openedX(downFrontView);
        if (x < 0 && swipeActionLeft == SWIPE_ACTION_DISMISS && x <= openX / 2) {
            dismiss(downPosition);
        } else {
            animateTo(downFrontView, downPosition, x < 0 && x <= openX / 2);
        }
    }

    private void animateTo(View front, int position, boolean open) {
        opened.put(position, open);
        front.animate().translationX(open ? openedX(front) : 0).setDuration(animationTime);
    }

    /** The place of an open front view: moved left so that offsetLeft of it stays in sight. */
    private float openedX(View front) {
        float width = front.getWidth() > 0 ? front.getWidth() : getWidth();
        return -Math.max(0, width - offsetLeft);
    }

    /** The front view of the visible row at position, or null when that row is not on screen. */
    private View findFrontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        for (Map.Entry<View, Integer> entry : frontViews.entrySet()) {
            if (entry.getValue() == position && isInside(entry.getKey(), row)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean isInside(View view, View row) {
        View v = view;
        while (v != null) {
            if (v == row) {
                return true;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return false;
    }

    /** The row at position is gone: the open states of the rows below it move up by one. */
    private void forgetPosition(int position) {
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < opened.size(); i++) {
            int key = opened.keyAt(i);
            if (key < position) {
                shifted.put(key, opened.valueAt(i));
            } else if (key > position) {
                shifted.put(key - 1, opened.valueAt(i));
            }
        }
        opened.clear();
        for (int i = 0; i < shifted.size(); i++) {
            opened.put(shifted.keyAt(i), shifted.valueAt(i));
        }
    }
}
