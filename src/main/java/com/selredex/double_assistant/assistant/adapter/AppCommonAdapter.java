/*
 * Binds each LocalAppInfoBean to a row that shows its name and an icon that AQuery loads from
 * iconPath; setDatas swaps the whole list and refreshes. getView delegates to the base adapter,
 * which in turn calls convert, only when the requested position equals the parent's current child
 * count. For any other position it returns the view from ViewHolder.get and does not call convert
 * here.
 */
package com.selredex.double_assistant.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.CommonAdapter;
import com.selredex.double_assistant.common.ViewHolder;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.util.List;

public class AppCommonAdapter extends CommonAdapter<LocalAppInfoBean> {
    private AQuery aq;
    public AppCommonAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
        init();
    }
    public AppCommonAdapter(Context context, List<LocalAppInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        init();
    }

    public void setDatas(List<LocalAppInfoBean> datas){
        this.mDatas=datas;
        notifyDataSetChanged();
    }

    private void init(){
        aq=new AQuery(mContext);
    }

    @Override
    public void convert(ViewHolder helper, LocalAppInfoBean item) {
        // Points AQuery at this recycled row so that the id() lookups and image loads that follow
        // act on this row's views.
        aq.recycle(helper.getConvertView());
            ((TextView) helper.getView(R.id.home_recomment_app_name))
                    .setText(item.name);
        aq.id(helper.getView(R.id.home_recomment_app_icon)).image(item.iconPath, true, true, 100, 0, null, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return parent.getChildCount() == position ? super.getView(position,
                convertView, parent) : ViewHolder.get(mContext,
                convertView, parent, mItemLayoutId, position).getConvertView();
    }

}
