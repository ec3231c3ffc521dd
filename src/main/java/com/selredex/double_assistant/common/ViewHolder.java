/*
 * Pairs one inflated row with a cache of its child views. The holder lives in the row's tag, so
 * ViewHolder.get can recover it from a recycled convertView and avoid both inflating and searching
 * again. getView fills the cache lazily, one id at a time.
 */
package com.selredex.double_assistant.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for CommonAdapter. The holder is stored as the row view's tag, so a recycled row
 * brings its holder and its already found child views with it.
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private final View mConvertView;
    private final int mLayoutId;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mViews = new SparseArray<View>();
        this.mLayoutId = layoutId;
        this.mPosition = position;
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Putting the holder in the tag is what lets get find it again when this row is recycled.
        this.mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView when that row was inflated from the same layout, and
     * inflates a new row otherwise. Either way the holder then reports the given position.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row from a different layout is not reused, since its children would not
            // match the ids asked for.
            if (holder.mLayoutId == layoutId) {
                holder.mPosition = position;
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    /**
     * Finds the child view with this id once and keeps it for later calls.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A view not found is stored as null, so it is searched for again on the next call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
