/*
 * Watches page scrolls, and when a page that the adapter still marks as lazy comes partly into
 * view, records its position and posts one pass that asks the adapter to create it. The pass is
 * wrapped in startUpdate/finishUpdate like the ViewPager's own adapter calls, so the adapter can
 * batch its fragment work. With any other adapter the pager behaves as a plain ViewPager.
 */
package com.selredex.gamecenter.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.selredex.gamecenter.adapter.LazyFragmentPagerAdapter;

/**
 * ViewPager whose pages, given by a {@link LazyFragmentPagerAdapter}, are created when they are
 * first shown: the adapter creates the current page, and this pager creates a neighbour page as
 * soon as a swipe brings part of it into view.
 */
public class LazyViewPager extends ViewPager {

	/**
	 * Positions to create on the next posted pass; -1 when none is waiting.
	 */
	private int pendingLeft = -1;
	private int pendingRight = -1;

	/**
	 * Both fields are read and reset before the adapter is called, so a position recorded while
	 * the pass runs posts a new pass instead of being lost.
	 */
	private final Runnable showPending = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int left = pendingLeft;
			int right = pendingRight;
			pendingLeft = -1;
			pendingRight = -1;
			// The adapter may have been replaced since the pass was posted; with a non-lazy
			// adapter the positions are simply dropped.
			if (adapter instanceof LazyFragmentPagerAdapter) {
				LazyFragmentPagerAdapter lazyAdapter = (LazyFragmentPagerAdapter) adapter;
				lazyAdapter.startUpdate(LazyViewPager.this);
				if (left >= 0) {
					lazyAdapter.showLazyItem(LazyViewPager.this, left);
				}
				if (right >= 0) {
					lazyAdapter.showLazyItem(LazyViewPager.this, right);
				}
				lazyAdapter.finishUpdate(LazyViewPager.this);
			}
		}
	};

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		PagerAdapter adapter = getAdapter();
		// With a non-zero offset both page "position" and page "position + 1" are on screen.
		if (offset > 0 && adapter instanceof LazyFragmentPagerAdapter) {
			LazyFragmentPagerAdapter lazyAdapter = (LazyFragmentPagerAdapter) adapter;
			// Swiping from page 2 toward 3 gives position 2 with an offset between 0 and 1, so
			// pages 2 and 3 are checked; the bounds check keeps the last page from asking about
			// one past the end.
			boolean left = lazyAdapter.isLazyItem(position);
			boolean right = position + 1 < adapter.getCount() && lazyAdapter.isLazyItem(position + 1);
			if (left || right) {
				// Only the first request posts the pass; later callbacks before it runs just
				// update the positions, so one pass serves a whole drag.
				boolean waiting = pendingLeft >= 0 || pendingRight >= 0;
				// A side that is no longer lazy keeps the value recorded earlier rather than
				// clearing it.
				pendingLeft = left ? position : pendingLeft;
				pendingRight = right ? position + 1 : pendingRight;
				// Scroll callbacks can come while drawing, so the fragments are added afterwards.
				if (!waiting) {
					post(showPending);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The posted pass and the positions are dropped so that no adapter call happens while
		// detached and a reattached pager starts fresh.
		removeCallbacks(showPending);
		pendingLeft = -1;
		pendingRight = -1;
		super.onDetachedFromWindow();
	}
}
