/*
 * Fills search drop-down rows from AppInfoBean items, choosing per item between a plain text
 * suggestion row and an app row with icon, name and download count. An empty package name selects
 * the text row. Clicks on either row go to the PopupClick set by setPopupClick. For app rows, a
 * matching APK already in the app cache directory marks the bean's status before its icon is
 * loaded through AQuery.
 */
package com.selredex.double_assistant.bdyy.adpter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.view.RoundImageView;
import com.selredex.double_assistant.bdyy.view.DropdownPupWindow;
import com.selredex.double_assistant.common.CacheFileManager;
import com.selredex.double_assistant.common.CacheType;
import com.selredex.double_assistant.common.CommonAdapter;
import com.selredex.double_assistant.common.ViewHolder;
import com.selredex.double_assistant.util.StringUtil;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.download.entity.AppInfoBean;

import java.io.File;
import java.util.List;

public class SearchDropAdapter extends CommonAdapter<AppInfoBean> implements Filterable {

    private DropdownPupWindow.PopupClick popupClick;
    private AQuery query;

    public SearchDropAdapter(Context context, int layoutId) {
        super(context, layoutId);
        init();
    }

    public SearchDropAdapter(Context context, List<AppInfoBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        init();
    }

    /**
     * Shared by both constructors; it runs after super(), so mContext is set by the time the
     * AQuery is built.
     */
    private void init() {
        if (query == null) {
            query = new AQuery(mContext);
        }
    }

    public void setPopupClick(DropdownPupWindow.PopupClick popupClick) {
        this.popupClick = popupClick;
    }

    /**
     * Inserts at index 0, so the newest bean appears first in the drop-down.
     */
    public void addData(AppInfoBean bean) {
        mDatas.add(0, bean);
    }

    public void addDatas(List<AppInfoBean> mList) {
        // The whole list goes in ahead of the existing rows, keeping its own order.
        mDatas.addAll(0, mList);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void convert(ViewHolder helper, final AppInfoBean item) {
        // Text suggestion branch: the app row is hidden and the text row shown.
        if (StringUtil.isEmpty(item.appPackageName)) {
            helper.getView(R.id.search_ad_rel).setVisibility(View.GONE);
            View textRow = helper.getView(R.id.search_bd_ll);
            textRow.setVisibility(View.VISIBLE);
            textRow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clicks do nothing until setPopupClick has been called.
                    if (popupClick != null) {
                        popupClick.onItemClick(v, item);
                    }

                }
            });
            TextView textView = helper.getView(R.id.search_bd_text);
            textView.setText(item.appName);

        } else {
            View appRow = helper.getView(R.id.search_ad_rel);
            appRow.setVisibility(View.VISIBLE);
            appRow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (popupClick != null) {
                        popupClick.onItemClick(v, item);
                    }

                }
            });

            // Both branches set the visibility of both rows because row views are reused; a view
            // last bound as text must have its text part hidden here.
            helper.getView(R.id.search_bd_ll).setVisibility(View.GONE);
            RoundImageView appIcon = helper.getView(R.id.search_item_app_img);
            TextView nameText = helper.getView(R.id.search_ad_name);
            nameText.setText(item.appName);

            TextView descriptionText = helper.getView(R.id.search_app_descrip);
            descriptionText.setText(item.downNumber);

            // Changes the bean itself, so any other code holding this item sees the new status.
            if (appIsDownload(item)) {
                item.appStatus = AppInfoBean.APP_STATUS_UNINSTALL;
            }
			// Icon load with both cache flags true and a target width of 100.
			query.id(appIcon).image(item.appIconUrl, true, true, 100, 0 , null, 0);
			
        }
    }
    
    /**
     * True only when the cache directory resolves, <package>.apk exists in it, and its length
     * equals appSize. Example: appSize 1048576 with a file of 1048576 bytes gives true; a file of
     * 1048575 bytes gives false.
     */
    private boolean appIsDownload(AppInfoBean appData) {
		File saveFile;
		String path;
		String filename;
		try {
			path = CacheFileManager.getInstance(UIUtils.getContext()).getCacheDir(CacheType.Cache.apps);
		} catch (Exception e) {
			// Any failure resolving the cache directory counts as not downloaded.
			return false;
		}
		filename = appData.appPackageName + ".apk";
		
		saveFile = new File(path, filename);
		if (saveFile.exists()) {
			//检验大小
			if (saveFile.length() == appData.appSize) {
				return true;
			}
		}
		return false;
	}
}
