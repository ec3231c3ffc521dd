/*
 * Serves a caller-owned list of ready-made page views to a ViewPager, using each view itself as
 * the page object. Because the adapter reads the list on every call, adding, removing or
 * reordering pages in that list takes effect at the next notifyDataSetChanged.
 */
package com.selredex.double_assistant.assistant.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the home screen's app grid. The list is the caller's own, so pages it adds show after
 * notifyDataSetChanged.
 */
public class AppMoveAdapter extends PagerAdapter {

    private List<View> pageViews;

    public AppMoveAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object handed back by instantiateItem is the page view itself, so identity is
        // enough here.
        return view == object;
    }

    /**
     * A page no longer in the list is gone, so the pager drops it.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = pageViews == null ? -1 : pageViews.indexOf(object);
        // Returning the current index lets a page that moved in the list be shown at its new
        // place, where PagerAdapter's default would keep it where it was.
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // A View can have only one parent, so a page still attached elsewhere is detached first;
        // otherwise addView would throw IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
