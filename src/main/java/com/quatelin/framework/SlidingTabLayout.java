/*
 * One horizontal LinearLayout strip holds the tabs. setViewPager inflates one tab per adapter page
 * from the custom tab layout, wires each click to setCurrentItem, and listens to the pager so that
 * markSelected re-marks the tabs on each page change. The caller's own page listener receives
 * every pager callback through this class.
 */
package com.quatelin.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one for each page of a ViewPager, titled with the pages' titles. A tap on a tab
 * shows its page; the shown page's tab is marked with the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int indicatorColor;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the strip to the view's width when the tabs are narrower than
        // the view.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Must be called before setViewPager, which inflates each tab from layoutResId and puts its
     * title on the TextView with textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Only the first colour is used, so at least one is required. The divider is set to 1dp wide
     * and appears between tabs only.
     */
    public void setDividerColors(int... colors) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(colors[0]);
        divider.setSize(DensityUtils.dpToPx(1), 1);
        tabStrip.setDividerDrawable(divider);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorColor = colors[0];
        // Re-marks the tabs at once, so a new colour shows on the current tab without waiting for
        // a page change.
        markSelected();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The pager needs its adapter set first. Old tabs are removed and rebuilt from the adapter's
     * count and page titles.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            // A final copy of i, so each click handler keeps its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Tabs are re-marked before the caller's listener runs, so that listener sees the
                // new tab already selected.
                markSelected();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            boolean selected = viewPager != null && viewPager.getCurrentItem() == i;
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(selected);
            // The background keeps the colour's RGB and ANDs its alpha with 0x33: an opaque
            // 0xFF2196F3 becomes 0x332196F3. With no pager set, no tab is selected.
            tab.setBackground(selected ? new ColorDrawable(indicatorColor & 0x33FFFFFF) : null);
        }
    }
}
