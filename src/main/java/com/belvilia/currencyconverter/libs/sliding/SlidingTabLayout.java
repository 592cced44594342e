/*
 * Draws a strip of tab views for a ViewPager, with a selection bar beneath them. setViewPager
 * builds one tab per adapter page from the layout given to setCustomTabView, so the setters must
 * run first, and it adds a page listener that records the current position and scroll offset.
 * onDraw reads those two fields to place the bar, sliding it between the current tab and the next
 * while a swipe is under way.
 */
package com.belvilia.currencyconverter.libs.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page, and an indicator under the selected tab slides along as the pager is swiped.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * When true, each tab gets width 0 and weight 1, so the tabs share the row equally.
     */
    private boolean distributeEvenly;
    private TabColorizer tabColorizer;
    private CustomTabConfigurator tabConfigurator;
    /**
     * This and tabViewTextViewId have no set value until setCustomTabView, and setViewPager
     * inflates and looks up with them.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    /**
     * The page the pager reports scrolling from; with selectionOffset, from 0 up to but not
     * including 1, it places the bar.
     */
    private int selectedPosition;
    private float selectionOffset;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the bar is never painted.
        setWillNotDraw(false);
        // Three density-independent pixels, e.g. 6 px on a screen of density 2.0.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
    }

    /**
     * Each tab is inflated from layoutResId, with its title in the text view textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    public void setCustomTabConfigurator(CustomTabConfigurator tabConfigurator) {
        this.tabConfigurator = tabConfigurator;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Drops the tabs of an earlier call so tabs do not pile up.
        removeAllViews();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedPosition = position;
                selectionOffset = positionOffset;
                // Requests onDraw, so the bar follows the swipe frame by frame.
                invalidate();
            }
        });

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // The cast holds because inflating with this view as root gives LinearLayout
                // params.
                LayoutParams params = (LayoutParams) tabView.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            if (tabConfigurator != null) {
                // Runs after the even-width change, so the configurator can override it.
                tabConfigurator.configTab(i, tabView);
            }
            // A final copy of i for the click listener to capture.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tabView);
        }
        // Puts the bar under the current page before any scroll event arrives.
        selectedPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers drawing before tabs exist or with a page index past the last tab.
        if (selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (selectionOffset > 0 && selectedPosition + 1 < getChildCount()) {
            View next = getChildAt(selectedPosition + 1);
            // Linear blend: offset 0.25, a current left of 0 and a next left of 200 put the left
            // edge at 50.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        // The color is chosen by the current position, so it switches rather than fades during a
        // swipe; with no colorizer a fixed color is used.
        indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : 0xFF333333);
        // The bar fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public interface CustomTabConfigurator {
        void configTab(int position, View tabView);
    }
}
