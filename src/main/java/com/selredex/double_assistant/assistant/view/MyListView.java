/*
 * A ListView that reports an estimated vertical scroll offset to one listener. Every touch event
 * sends the current offset at once. On ACTION_UP a Handler checks again every 5 ms and keeps
 * reposting while the offset changes, so a fling is followed until the list settles. The offset
 * comes from the first visible row and assumes all rows have the same height.
 */
package com.selredex.double_assistant.assistant.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {

    private OnScrollListener onScrollListener;

    private static final String TAG = "MyListView";

    private int lastScrollY;

    /**
     * Built with the default constructor, so it posts to the looper of the thread that creates the
     * view. Each message notifies the listener, and the chain stops at the first check whose
     * offset equals the previous one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = getMyScrollY();

            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }

        }
    };

    public MyListView(Context context) {
        super(context);
        // Only this constructor calls init(), so views built from XML keep the default over-scroll
        // mode.
        init();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes the nested OnScrollListener, which hides AbsListView's type of that name. This makes
     * it an overload, and ListView's own scroll listener is left untouched.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }


    private void init() {
        // 是MyListView的OverScrollMode样式为never
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Storing the offset here gives the checks after release their starting value.
            lastScrollY = getMyScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                // Polling starts only on release, so fling motion after the finger lifts still
                // reaches the listener.
                handler.sendMessageDelayed(handler.obtainMessage(), 5);

                break;

            default:
                break;
        }


        return super.onTouchEvent(ev);
    }

    public int getMyScrollY() {
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        int firstVisiblePosition = getFirstVisiblePosition() - getHeaderViewsCount();
        int top = firstChild.getTop();
        // Rows above the first visible one times its height, plus how far that row is cut off at
        // the top: position 3, height 100 and top -40 give 340. Header views are not counted as
        // rows.
        return -top + firstVisiblePosition * firstChild.getHeight();


    }

   public interface OnScrollListener {
        public void onScroll(int lastScrollY);
    }
}
