/*
 * Binds sorted LocalAppInfoBean items to rows with an icon, a name and a letter header, and shows
 * the header only on the first row of each sortLetters group. convert asks getSectionForPosition
 * for the row's first-letter code, then asks getPositionForSection for the first index with that
 * upper-cased letter. The two match only on a group's first row, so the list must be sorted by
 * sortLetters for each letter to form one group.
 */
package com.selredex.double_assistant.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.CommonAdapter;
import com.selredex.double_assistant.common.ViewHolder;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.util.List;

public class AppListAdapter extends CommonAdapter<LocalAppInfoBean> {
    private AQuery aq;


    public AppListAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
        init();
    }

    public AppListAdapter(Context context, List<LocalAppInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        init();
    }

    private void init() {
        aq = new AQuery(mContext);
    }

    public void setDatas(List<LocalAppInfoBean> objects) {
        this.mDatas = objects;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, LocalAppInfoBean item) {
        final int position = helper.getPosition();
        // Loads the icon through AQuery with memory and file caching on and a target width of 100.
        aq.id(helper.getView(R.id.app_list_icon)).image(item.iconPath, true, true, 100, 0, null, 0);
        ((TextView) helper.getView(R.id.app_list_name))
                .setText(item.name);



        TextView tv_pinyin = (TextView) helper.getView(R.id.tv_pinyin);

        // 根据当前的position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            tv_pinyin.setVisibility(View.VISIBLE);
            tv_pinyin.setText(item.sortLetters);
        } else {
            tv_pinyin.setVisibility(View.GONE);
        }

    }

    /**
     * 获取英文首字母在ASCii码中的值
     */
    public int getSectionForPosition(int position) {
        return mDatas.get(position).sortLetters.charAt(0);
    }

    /**
     * Scans from index 0, so for items with sortLetters 'A', 'B', 'B' and section 66 it returns 1.
     * It returns -1 when no item matches, and an empty sortLetters throws on charAt(0).
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i <getCount(); i++) {
            String sortStr = mDatas.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

}
