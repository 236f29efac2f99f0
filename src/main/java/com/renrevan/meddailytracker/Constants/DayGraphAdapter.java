/*
 * Hands out the views of one list by page position, adding a view to the container when its page
 * is created and removing it when the page is destroyed, with each view serving as its page's key.
 */
package com.renrevan.meddailytracker.Constants;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over views that are already built, one page a view.
 */
public class DayGraphAdapter extends PagerAdapter {
    /**
     * The caller's list itself, not a copy.
     */
    private ArrayList<View> mViews;

    public DayGraphAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so its page must be destroyed before the same view is
        // added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
