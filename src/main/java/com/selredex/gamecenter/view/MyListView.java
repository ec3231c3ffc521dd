/*
 * List view that reports an estimated vertical scroll offset to its own OnScrollListener.
 * onTouchEvent reports the offset on each touch event. After the finger lifts, the handler
 * re-reads the offset every 5 ms and reports each reading until two readings match, so motion that
 * continues after release is reported too. lastScrollY is shared by both paths to detect that
 * stop.
 */
package com.selredex.gamecenter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView
{
	private static final String TAG = "MyListView";

	private OnScrollListener onScrollListener;

	public MyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Only this constructor calls init, so over-scroll is disabled only for views created in code
	 * with a Context alone.
	 */
	public MyListView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Overloads rather than replaces ListView's setOnScrollListener, since the nested
	 * OnScrollListener is a separate type; the list's own scroll callbacks are unaffected.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		this.onScrollListener = onScrollListener;
	}

	private void init()
	{
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private int lastScrollY;

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (onScrollListener != null)
		{
			lastScrollY = getMyScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_UP:
			// Starts the 5 ms polling loop that keeps running after the touch ends while the list
			// settles.
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int scrollY = getMyScrollY();
			// Reschedules only while the offset is still changing; the first matching read ends
			// the loop.
			if (lastScrollY != scrollY)
			{
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null)
			{
				onScrollListener.onScroll(scrollY);
			}
		}
	};

	public interface OnScrollListener
	{
		public void onScroll(int scrollY);
	}

	/**
	 * Estimates the offset as the rows above the first visible one times its height minus its top,
	 * which holds only when all rows share one height. Example: position 3, no headers, height 100
	 * and top -40 give 340. An empty list gives 0.
	 */
	public int getMyScrollY()
	{
		int top = 0;
		int scrollY = 0;
		View firstChild = getChildAt(0);
		if (firstChild != null)
		{
			int firstVisiblePosition = getFirstVisiblePosition()
					- getHeaderViewsCount();
			top = firstChild.getTop();
			int height = firstChild.getHeight();
			scrollY = firstVisiblePosition * height - top;
		}
		return scrollY;
	}

}
