/*
 * Advances itself through a Handler on the main looper: start() schedules nextRunnable, which
 * moves one item and reposts itself every INTERVAL while running is true. A touch-down removes the
 * pending step, and a touch-up or cancel schedules a fresh full interval, so the gallery never
 * moves under a finger. Detaching stops it, and start() must be called again after the view is
 * reattached. setLength must receive the real item count, because with one item or none the
 * gallery never moves.
 */
package com.selredex.gamecenter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery over an endless adapter (position modulo length gives the real item) that moves to the
 * next item by itself every few seconds, and holds still while it is touched.
 */
@SuppressWarnings("deprecation")
public class AutoGallery extends Gallery {

	/**
	 * Milliseconds between automatic steps, and also the pause after a touch ends.
	 */
	private static final long INTERVAL = 4000;

	/**
	 * Number of real items behind the endless adapter.
	 */
	private int length;
	/**
	 * True from start() until stop(); touch handling checks it, so releasing a finger never sets
	 * going a gallery that was never started.
	 */
	private boolean running = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * It reposts itself even when length is 1 or less, so raising the length later takes effect
	 * without another start().
	 */
	private final Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (length > 1) {
				// Same as the right key: scrolls smoothly to the next item. Items as wide as the
				// gallery leave no next child laid out to scroll to; then it moves there at once.
				if (getChildAt(getSelectedItemPosition() - getFirstVisiblePosition() + 1) != null) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				} else {
					setSelection(getSelectedItemPosition() + 1, false);
				}
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Starts (or restarts) moving on by itself.
	 */
	public void start() {
		// Removing first leaves exactly one pending step, so calling start() twice does not double
		// the speed.
		handler.removeCallbacks(nextRunnable);
		running = true;
		handler.postDelayed(nextRunnable, INTERVAL);
	}

	private void stop() {
		running = false;
		handler.removeCallbacks(nextRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only the pending step is removed; running stays true so the matching up event can
			// reschedule.
			handler.removeCallbacks(nextRunnable);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && running) {
			handler.removeCallbacks(nextRunnable);
			// The full interval starts over: a release 3.9 s after the last step still waits 4 s
			// for the next one.
			handler.postDelayed(nextRunnable, INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
