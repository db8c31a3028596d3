/*
 * A horizontal tab strip kept in step with a ViewPager. setTabItemTitles inflates one tab view per
 * title. Tapping a tab moves the pager, and the pager's page-selected callback then recolours the
 * tabs. setupWithViewPager must run before setTabItemTitles or selectTab, because both call the
 * pager directly. updateSelection keeps currentPosition and currentView on the highlighted tab,
 * and also forwards pager events to an optional OnIndicatorPageListener.
 */
package com.prirovik.freemusic.main.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.util.widget.IndicatorScrollView;

import java.util.List;

public class MainIndicator extends LinearLayout {

    public interface OnIndicatorPageListener {

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public enum ScrollDirection {
        LEFT,
        RIGHT
    }

    private int indicatorMargin;
    private ViewPager viewPager;
    private List<String> tabTitles;
    /**
     * This is the index of the highlighted tab, or -1 when no tab is highlighted.
     */
    private int currentPosition;
    /**
     * This records whether the last selection moved to a higher or a lower index than the one
     * before it.
     */
    private ScrollDirection scrollDirection;
    private int selectedColor;
    private int normalColor;
    private IndicatorScrollView scrollView;
    /**
     * The highlighted tab view is kept so the next selection can reset its colour and hide its
     * marker.
     */
    private View currentView;
    public OnIndicatorPageListener pageChangeListener;

    public MainIndicator(Context context) {
        super(context);
        initAttributes();
    }

    public MainIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes();
    }

    private void initAttributes() {
        // Starting at -1 means any real position differs from it, so the first updateSelection
        // always repaints a tab.
        currentPosition = -1;
        normalColor = getResources().getColor(R.color.main_activity_page_title_normal);
        selectedColor = getResources().getColor(R.color.main_activity_page_title_selected);
        indicatorMargin = getResources().getDimensionPixelSize(R.dimen.main_indicator_margin);
    }

    public void setScrollView(IndicatorScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setTabItemTitles(List<String> titles) {
        // Null or empty titles keep the existing tabs, but selectTab(0) below still runs.
        if (titles != null && titles.size() > 0) {
            this.tabTitles = titles;
            removeAllViews();
            // The new tab views hold no selection yet, so tab 0 is highlighted below even if it
            // was the current position.
            currentPosition = -1;
            View view;
            for (String label : tabTitles) {
                view = createTabView(label);
                addView(view);
            }
            attachClickListeners();
        }

        // This moves the pager to the first page and highlights tab 0. viewPager must already be
        // set, or this call throws a NullPointerException.
        selectTab(0);
    }

    private View createTabView(String label) {
        // The view is inflated without being attached, so the loop in the caller can add it. The
        // layout's root must be a RelativeLayout for this cast to work.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_activity_indicator_item, this, false);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(label);
        return view;
    }

    private void attachClickListeners() {
        int size = this.getChildCount();
        for (int i = 0; i < size; i++) {
            // Each listener captures its own index, so tapping a tab moves the pager to that tab.
            // The highlight then follows through onPageSelected.
            final int position = i;
            this.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    public void selectTab(int position) {
        // setCurrentItem can already fire onPageSelected, which calls updateSelection. When it
        // does, the direct call below finds the position unchanged and does nothing.
        viewPager.setCurrentItem(position);
        updateSelection(position);
    }

    private void updateSelection(int position) {
        // Reselecting the highlighted position does nothing. A position with no child view, such
        // as one past the last tab, gives null and leaves all state as it was.
        if (this.currentPosition != position) {
            RelativeLayout view = (RelativeLayout) this.getChildAt(position);
            if (view != null) {
                ((TextView) view.findViewById(R.id.title)).setTextColor(selectedColor);
                view.findViewById(R.id.selectedFlag).setVisibility(VISIBLE);
                if (currentView != null) {
                    ((TextView) currentView.findViewById(R.id.title)).setTextColor(normalColor);
                    currentView.findViewById(R.id.selectedFlag).setVisibility(INVISIBLE);
                }
                // For example, moving from tab 1 to tab 3 gives RIGHT, and from 3 to 1 gives LEFT.
                // The first selection from -1 is always RIGHT.
                if (position > currentPosition) {
                    scrollDirection = ScrollDirection.RIGHT;
                } else {
                    scrollDirection = ScrollDirection.LEFT;
                }
                currentPosition = position;
                currentView = view;
            }
        }
    }

    public void setOnPageChangeListener(OnIndicatorPageListener listener) {
        pageChangeListener = listener;
    }

    public void setupWithViewPager(ViewPager viewPager, int initPosition) {
        this.viewPager = viewPager;
        // This replaces any listener already on the pager. The wrapper forwards each callback to
        // pageChangeListener when one is set.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }

                // The outside listener is told first, and the tab highlight is updated after it.
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // If the tabs have not been added yet, updateSelection finds no child and leaves nothing
        // highlighted. setTabItemTitles later moves the selection to tab 0.
        this.viewPager.setCurrentItem(initPosition);
        updateSelection(initPosition);
    }
}
