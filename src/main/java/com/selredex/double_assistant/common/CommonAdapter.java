/*
 * Provides a generic list adapter where getView asks ViewHolder for a row (recycled or new) and
 * passes it with the item to the subclass's convert. Rows are reused, so convert must set every
 * view state it changes. A value left over from an earlier item would otherwise show on this one.
 */
package com.selredex.double_assistant.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items that all use one row layout. Subclasses only bind an item to
 * its row in convert; rows and their child views are reused through ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mItemLayoutId;

    /**
     * Starts with an empty list, so items can be added before any data is set.
     */
    public CommonAdapter(Context context, int itemLayoutId) {
        // The list is modifiable, so subclasses can add to mDatas directly.
        this(context, new ArrayList<T>(), itemLayoutId);
    }

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    /**
     * Binds item to the row held by helper.
     */
    public abstract void convert(ViewHolder helper, T item);
}
