/*
 * Passes the new vertical offset from every scroll change to at most one listener; a later
 * setOnScrollListener call replaces the earlier listener and null removes it.
 */
package com.selredex.gamecenter.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that reports its vertical scroll position to one listener on every scroll.
 */
public class MyNestedScrollView extends NestedScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public MyNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Runs after the parent has handled the change, for every change the view reports; t
			// is the new scrollY in pixels.
			onScrollListener.onScroll(t);
		}
	}
}
