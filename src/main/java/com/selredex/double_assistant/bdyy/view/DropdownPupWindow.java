/*
 * A PopupWindow that fills its parent with an inflated layout holding a ListView, and lets callers
 * give that list its adapter.
 */
package com.selredex.double_assistant.bdyy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selredex.double_assistant.R;
import com.selredex.download.entity.AppInfoBean;

public class DropdownPupWindow extends PopupWindow {
    private EditText editText;
    private ListView listView;
    private Context mContext;
    private BaseAdapter adpter;

    public DropdownPupWindow(Context context, EditText view) {
        mContext = context;
        editText = view;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 设置布局
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.drop_popup_layout, null,false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // INPUT_METHOD_NEEDED keeps the soft keyboard usable even though the popup covers the
        // whole screen.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setContentView(contentView);
        // Stays null if the layout has no view with this id, and setAdapter then does nothing.
        listView = (ListView) contentView.findViewById(R.id.search_list);
    }

    /**
     * 设置适配器
     */
    public void setAdapter(BaseAdapter adapter) {
        // When the list view is missing, the adapter is neither attached nor stored in adpter.
        if (listView != null) {
            adpter = adapter;
            listView.setAdapter(adpter);
        }
    }

    /**
     * Callback for a tapped entry that carries its view and AppInfoBean; nothing in this class
     * calls it.
     */
    public interface PopupClick {
        public void onItemClick(View v, AppInfoBean appInfo);
    }
}
