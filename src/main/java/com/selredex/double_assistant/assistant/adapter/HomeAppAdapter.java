/*
 * Binds LocalAppInfoBean items into a grid of icon-and-name cells; setDatas replaces the list and
 * refreshes. convert draws a real app from its iconPath and name. For the placeholder item it
 * draws the bundled add icon and a fixed string resource instead.
 */
package com.selredex.double_assistant.assistant.adapter;

import android.content.Context;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.CommonAdapter;
import com.selredex.double_assistant.common.ViewHolder;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.util.List;

public class HomeAppAdapter extends CommonAdapter<LocalAppInfoBean> {
    private AQuery aq;

    public HomeAppAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
        init();
    }
    public HomeAppAdapter(Context context, List<LocalAppInfoBean> mDatas, int itemLayoutId) {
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
        // "aaa" marks the trailing "add app" placeholder item
        if(!item.packageName.equals("aaa")){
            aq.id(helper.getView(R.id.home_app_icon)).image(item.iconPath, true, true, 100, 0, null, 0);
            ((TextView) helper.getView(R.id.home_app_name))
                    .setText(item.name);
        }else{
            // The placeholder has no iconPath to load, so its icon comes from a local mipmap
            // resource.
            aq.id(helper.getView(R.id.home_app_icon)).image(R.mipmap.app_add);
            ((TextView) helper.getView(R.id.home_app_name))
                    .setText(R.string.home_app_gv_last_str);
        }

    }

}
