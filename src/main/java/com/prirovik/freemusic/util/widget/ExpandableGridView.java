/*
 * Shows the children of each ExpandableListView group as a grid. setAdapter wraps the caller's
 * adapter in ColumnedListAdapter, which reports one list child per row of up to numColumns items
 * and builds each row as a horizontal LinearLayout of the wrapped adapter's child views. onMeasure
 * passes the width inside the padding to computeLayout, which turns the requested column count,
 * column width, spacing and stretch mode into resolved fields. getChildView reads those resolved
 * fields, so rows follow the latest measure. A wrapper scroll listener forwards state changes to
 * the caller's listener and reports reaching the bottom.
 */
package com.prirovik.freemusic.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quateno.freemusicdownload.R;

public class ExpandableGridView extends ExpandableListView {
    /**
     * Resolved column count. It stays -1 until the first computeLayout, and while it is -1
     * getChildrenCount leaves children ungrouped.
     */
    private int numColumns = -1;
    /**
     * The requested fields hold what callers or XML asked for. columnWidth, horizontalSpacing and
     * numColumns hold what computeLayout derived from them.
     */
    private int requestedHorizontalSpacing;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int stretchMode = GridView.STRETCH_COLUMN_WIDTH;
    private int columnWidth;
    private int requestedColumnWidth;
    private int requestedNumColumns;

    private OnScrollListener scrollListener;
    private OnScrollToBottomListener scrollToBottomListener;

    public ExpandableGridView(Context context) {
        this(context, null);
        init();
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public ExpandableGridView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

        // The XML attributes feed the same setters callers use. stretchMode is applied only when
        // non-negative and columnWidth only when positive. numColumns defaults to 1, and a value
        // of -1 asks computeLayout to choose the count.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableGridView,
                defStyle, 0);

        setHorizontalSpacing(a.getDimensionPixelOffset(
                R.styleable.ExpandableGridView_android_horizontalSpacing,
                0));

        setVerticalSpacing(a.getDimensionPixelOffset(
                R.styleable.ExpandableGridView_android_verticalSpacing,
                0));

        int stretchMode = a.getInt(
                R.styleable.ExpandableGridView_android_stretchMode,
                GridView.STRETCH_COLUMN_WIDTH);
        if (stretchMode >= 0) {
            setStretchMode(stretchMode);
        }

        int columnWidth = a.getDimensionPixelOffset(
                R.styleable.ExpandableGridView_android_columnWidth,
                -1);
        if (columnWidth > 0) {
            setColumnWidth(columnWidth);
        }

        setNumColumns(a.getInt(
                R.styleable.ExpandableGridView_android_numColumns,
                1));

        // Recycling returns the TypedArray for reuse, so it must come after the last attribute
        // read.
        a.recycle();

        init();
    }

    /**
     * The caller's listener is stored rather than installed, because the wrapper from
     * installScrollListener must stay registered with the list. Only scroll state changes are
     * forwarded to it, not onScroll calls.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    private void init() {
        installScrollListener();
    }

    private void installScrollListener() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);

                // Fires only when scrolling has stopped, the last item is on screen and its bottom
                // lies within the measured height, so a cut-off last row doesn't count. getChildAt
                // takes an index among visible children, hence the subtraction of the first
                // visible position.
                if (scrollToBottomListener != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE && getAdapter() != null &&
                        getLastVisiblePosition() == getCount() - 1 &&
                        getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null &&
                        getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {
                    scrollToBottomListener.onScrolledToBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Every adapter is wrapped, so the list sees rows rather than individual children.
        super.setAdapter(new ColumnedListAdapter(adapter));
    }

    /**
     * Sets the spacing between items in a grid's columns
     *
     * @param horizontalSpacing The spacing in pixels
     *
     * @see #getHorizontalSpacing()
     * @see #getRequestedHorizontalSpacing()
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Only the requested value is stored here. getHorizontalSpacing reports the value
        // computeLayout stretched from it after the next measure.
        if (horizontalSpacing != requestedHorizontalSpacing) {
            requestedHorizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    /**
     * @return The spacing between items in a row
     *
     * @see #setHorizontalSpacing(int)
     * @see #getRequestedHorizontalSpacing()
     */
    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * @return The desired spacing between items in a row
     *
     * @see #setHorizontalSpacing(int)
     * @see #getHorizontalSpacing()
     */
    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    /**
     * Set the spacing between items in a grid's rows
     *
     * @param verticalSpacing The spacing in pixels
     *
     * @see #getVerticalSpacing()
     */
    public void setVerticalSpacing(int verticalSpacing) {
        // Vertical spacing has no resolved copy: getChildView splits it into equal top and bottom
        // padding on each new row.
        if (verticalSpacing != this.verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayout();
        }
    }

    /**
     * @return The spacing between items in a column
     *
     * @see #setVerticalSpacing(int)
     */
    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * Sets the stretch mode. This mode controls how the extra space is
     * allocated to the columns
     *
     * @param stretchMode 0 means no stretching. <br>
     *                    1 means that we adjust the horizontal spacing to fit
     *                    the view. <br>
     *                    2 (default) means the column width is increased to fit the
     *                    view.<br>
     *                    3 means the column spacing is increased
     *                    equally on all borders.
     *
     * @see #getStretchMode()
     */
    public void setStretchMode(int stretchMode) {
        if (stretchMode != this.stretchMode) {
            this.stretchMode = stretchMode;
            requestLayout();
        }
    }

    /**
     * @return The current stretch mode
     *
     * @see #setStretchMode(int)
     */
    public int getStretchMode() {
        return stretchMode;
    }

    /**
     * Sets the width of each column
     *
     * @param columnWidth The column width, in pixels
     *
     * @see #getColumnWidth()
     * @see #getRequestedColumnWidth()
     */
    public void setColumnWidth(int columnWidth) {
        if (columnWidth != requestedColumnWidth) {
            requestedColumnWidth = columnWidth;
            requestLayout();
        }
    }

    /**
     * @return The width used to lay out columns
     *
     * @see #setColumnWidth(int)
     * @see #getRequestedColumnWidth()
     */
    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * @return The desired width of each column when laying out grid
     *
     * @see #setColumnWidth(int)
     * @see #getColumnWidth()
     */
    public int getRequestedColumnWidth() {
        return requestedColumnWidth;
    }

    /**
     * Sets the desired number of columns in the grid
     *
     * @param numColumns The desired number of columns
     *
     * @see #getNumColumns()
     */
    public void setNumColumns(int numColumns) {
        // Only the request changes here. numColumns, which the adapter uses, is updated on the
        // next measure.
        if (numColumns != requestedNumColumns) {
            requestedNumColumns = numColumns;
            requestLayout();
        }
    }

    /**
     * Set that actual number of columns in the grid
     *
     * @param numColumns The actual number of columns
     *
     * @see #getNumColumns()
     */
    public void setRealNumColumns(int numColumns) {
        // Sets the request and the resolved count together, so the adapter groups by the new count
        // at once, before any measure.
        if (numColumns != this.numColumns) {
            requestedNumColumns = numColumns;
            this.numColumns = numColumns;
            requestLayout();
        }
    }

    /**
     * @return The actual desired number of columns
     *
     * @see #setNumColumns(int)
     */
    @ViewDebug.ExportedProperty
    public int getNumColumns() {
        return numColumns;
    }

    /**
     * Unwraps the adapter given to setAdapter. It assumes setAdapter has already run, since the
     * cast and the field access need a wrapper to be present.
     */
    public ExpandableListAdapter getInnerAdapter() {
        return ((ColumnedListAdapter) getExpandableListAdapter()).delegate;
    }

    /**
     * Based on the available space, determine
     * the width of the columns
     *
     * @param availableSpace The available width in pixels, minus padding
     * @return true if the columns with their spacing don't fit into the
     * available space
     */
    private boolean computeLayout(int availableSpace) {
        // Example with requestedNumColumns -1, columnWidth 100, spacing 10 and 330 px available:
        // (330 + 10) / (100 + 10) gives 3 columns, and 330 - 300 - 20 leaves 10 px. Stretch mode 2
        // makes columns 100 + 10 / 3 = 103, mode 1 makes spacing 10 / 2 + 10 = 15, and mode 3
        // makes spacing 10 / 4 + 10 = 12. Integer division drops the remainder.
        int horizontalSpacing = requestedHorizontalSpacing;
        int stretchMode = this.stretchMode;
        int columnWidth = requestedColumnWidth;
        boolean changed = false;

        if (requestedNumColumns == GridView.AUTO_FIT) {
            if (columnWidth > 0) {
                // Compute number of columns by determining how many of preferred
                // width can fit into the view:
                // n * columnWidth + (n - 1) * horizontalSpacing <= availableSpace
                // which simplifies to
                // numColumns = (availableSpace + horizontalSpacing) / (columnWidth +
                // horizontalSpacing)
                numColumns = (availableSpace + horizontalSpacing)
                        / (columnWidth + horizontalSpacing);
            } else {
                // We don't know the size of the children,
                // so we choose to use 2 columns
                numColumns = 2;
            }
        } else {
            numColumns = requestedNumColumns;
        }
        // A column wider than the available space, or a request of 0, still yields one column.
        if (numColumns <= 0) {
            numColumns = 1;
        }

        switch (stretchMode) {
            case GridView.NO_STRETCH:
                // Nobody to stretch
                this.columnWidth = columnWidth;
                this.horizontalSpacing = horizontalSpacing;
                break;

            default:
                int spaceLeftOver = availableSpace - (numColumns * columnWidth)
                        - ((numColumns - 1) * horizontalSpacing);
                // A negative leftover means the requested columns overflow. Mode 2 then narrows
                // the columns by their share of the shortfall, and the method returns true.
                if (spaceLeftOver < 0) {
                    changed = true;
                }

                switch (stretchMode) {
                    case GridView.STRETCH_SPACING:
                        // Stretch the spacing between columns
                        this.columnWidth = columnWidth;
                        this.horizontalSpacing = numColumns > 1
                                ? spaceLeftOver / (numColumns - 1) + horizontalSpacing
                                : spaceLeftOver + horizontalSpacing;
                        break;
                    // With the constructor defaults of one column and no requested width, the
                    // whole available width becomes the column width.
                    case GridView.STRETCH_COLUMN_WIDTH:
                        // Stretch the columns
                        this.columnWidth = (spaceLeftOver / numColumns) + columnWidth;
                        this.horizontalSpacing = horizontalSpacing;
                        break;

                    case GridView.STRETCH_SPACING_UNIFORM:
                        // Stretch the spacing between columns uniformly, including
                        // edges of the view
                        this.columnWidth = columnWidth;
                        this.horizontalSpacing = numColumns > 1
                                ? spaceLeftOver / (numColumns + 1) + horizontalSpacing
                                : spaceLeftOver + horizontalSpacing;
                        break;
                }
                break;
        }
        return changed;
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the measured size first. The grid fields are derived after it and
        // don't change the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // An unspecified width, as inside a horizontal scroller, is taken as one resolved column
        // plus padding and the vertical scrollbar width. Before any column width is known, it is
        // padding plus scrollbar alone.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (columnWidth > 0) {
                widthSize = columnWidth + getPaddingLeft() + getPaddingRight();
            } else {
                widthSize = getPaddingLeft() + getPaddingRight();
            }
            widthSize += getVerticalScrollbarWidth();
        }

        computeLayout(widthSize - getPaddingLeft() - getPaddingRight());
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    /**
     * The adapter the list actually sees. Group calls pass straight to the wrapped adapter, while
     * children are regrouped into rows of numColumns.
     */
    private class ColumnedListAdapter implements ExpandableListAdapter {
        private final ExpandableListAdapter delegate;

        private ColumnedListAdapter(ExpandableListAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getGroupCount() {
            return delegate.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int childrenCount = delegate.getChildrenCount(groupPosition);

            if (numColumns != -1)
                return childrenCount > 0 ? (childrenCount + numColumns - 1) / numColumns : 0;

            return childrenCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return delegate.getGroup(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return delegate.getChild(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return delegate.getGroupId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Rows have no ids of their own: every row reports 0 and ids are declared unstable.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        @SuppressLint("InlinedApi")
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are reused LinearLayouts. Layout params, padding and centering are set only on
            // a row that has no params yet, so each new row gets them once.
            LinearLayout view = (LinearLayout) convertView;
            if (view == null) {
                view = new LinearLayout(getContext());
            }

            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        ITEM_VIEW_TYPE_IGNORE));
                view.setPadding(0, verticalSpacing / 2, 0, verticalSpacing / 2);
                view.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // Row r covers wrapped children from r * numColumns up to but not including (r + 1) *
            // numColumns. Row 2 of a 3-column grid holds children 6, 7 and 8.
            int startPosition = childPosition * numColumns;
            int endPosition = (childPosition + 1) * numColumns;

            int childrenCount = delegate.getChildrenCount(groupPosition);
            for (int visibleColumnIndex = 0, i = startPosition; i < endPosition; visibleColumnIndex++, i++) {
                View child = null;
                View old = null;
                if (visibleColumnIndex < view.getChildCount()) {
                    child = old = view.getChildAt(visibleColumnIndex);
                }

                if (i < childrenCount) {
                    // A slot's tag marks what it holds: the wrapped adapter's child object for a
                    // real item, null for a placeholder. A placeholder is never handed to the
                    // wrapped adapter as convertView; it is removed and a new view is requested
                    // instead.
                    if (child != null && child.getTag() == null) {
                        ((ViewGroup)child.getParent()).removeView(child);
                        child = null;
                    }
                    // The list's isLastChild refers to rows, so the wrapped adapter is told
                    // instead whether this is the group's last actual child.
                    boolean isLastActualChild = i == (childrenCount - 1);
                    child = delegate.getChildView(groupPosition, i, isLastActualChild, child, parent);
                    child.setTag(delegate.getChild(groupPosition, i));
                } else {
                    // Slots past the group's last child get an empty placeholder View. It keeps
                    // the column width, so a short last row lines up with the rows above.
                    if (child != null && child.getTag() != null) {
                        ((ViewGroup)child.getParent()).removeView(child);
                    }

                    child = new View(getContext());
                    child.setTag(null);
                }

                // Each slot gets LinearLayout params of the resolved column width with weight 1,
                // keeping any height the child already asked for. Children that already have
                // LinearLayout params keep them.
                if (!(child.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                    child.setLayoutParams(child.getLayoutParams() == null ?
                            new LinearLayout.LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT, 1) :
                            new LinearLayout.LayoutParams(columnWidth, child.getLayoutParams().height, 1));
                }

                // Half the spacing on each side of every cell puts a full horizontalSpacing
                // between neighbours.
                child.setPadding(horizontalSpacing / 2, 0, horizontalSpacing / 2, 0);

                // A slot whose view is kept is refreshed in place; any other view is put into the
                // slot, in place of the old one if that is still in the row.
                if (child != old) {
                    if (old != null && old.getParent() == view) view.removeView(old);
                    view.addView(child, visibleColumnIndex);
                } else {
                    child.invalidate();
                }
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are never selectable as list children.
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            delegate.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            delegate.onGroupCollapsed(groupPosition);
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            // Places the group id's low 31 bits above the child id and sets the top bit. Group ids
            // built below keep the top bit clear, so child ids carry it and group ids don't.
            return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFF);
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return (groupId & 0x7FFFFFFF) << 32;
        }
    }

    /**
     * Called when scrolling stops with the last item fully visible.
     */
    public interface OnScrollToBottomListener {
        void onScrolledToBottom();
    }
}
