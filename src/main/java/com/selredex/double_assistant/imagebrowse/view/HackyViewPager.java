/*
 * Guards ViewPager's touch interception for pages holding zoomable photos. A crash during a pinch
 * becomes a plain "not intercepted".
 */
package com.selredex.double_assistant.imagebrowse.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages holding PhotoView: a pinch that ends while the pager intercepts can make
 * ViewPager throw IllegalArgumentException ("pointerIndex out of range"); such an event is then
 * not intercepted instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Not intercepting leaves the event with the page's own view, so the pinch continues
            // there.
            return false;
        }
    }
}
