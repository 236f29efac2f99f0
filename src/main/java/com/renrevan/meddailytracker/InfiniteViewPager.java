package com.renrevan.meddailytracker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for an InfinitePagerAdapter. Page numbers given to it are real page numbers; it
 * starts far from position 0 so that the patient can swipe either way.
 */
public class InfiniteViewPager extends ViewPager {
    /**
     * How many rounds of the real pages lie before the starting one.
     */
    private static final int ROUNDS_BEFORE = 100;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            setCurrentItem(0, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) getAdapter()).getRealCount();
            if (realCount > 0) {
                item = ROUNDS_BEFORE * realCount + item % realCount;
            }
        }
        super.setCurrentItem(item, smoothScroll);
    }
}
