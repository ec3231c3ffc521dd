/*
 * Shows recommended downloadable apps with a name, an icon, a pie progress view and a stop icon,
 * and keeps each app's widgets reachable for live download updates. convert keeps one HolderView
 * per package in holders, points it at the row's current views, derives status and progress, and
 * paints them through refreshUI. onEventMainThread finds the holder from an event's package,
 * checks that the pie still belongs to that package, recomputes progress and repaints. The Context
 * must be an Activity, because it is cast for clicks and tracking.
 */
package com.selredex.double_assistant.assistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.view.ProgressPieView;
import com.selredex.double_assistant.assistant.view.RoundImageView;
import com.selredex.double_assistant.common.CommonAdapter;
import com.selredex.double_assistant.common.ViewHolder;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.util.AppStatueUtil;
import com.selredex.gamecenter.util.ClickDownloadProgressUtil;
import com.selredex.gamecenter.util.JsonUtil;
import com.selredex.gamecenter.util.RefreshUIUitils;
import com.selredex.gamecenter.util.ReportUtil;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeRecommentAdapter extends CommonAdapter<AppInfoBean> {

    private String listIds;
    private AQuery aq;
    /**
     * Maps a package name to the widgets last bound for it. Entries are added but never removed
     * here, and items that share a package share one holder.
     */
    private Map<String, HolderView> holders = new HashMap<String, HolderView>();

    public HomeRecommentAdapter(Context context, int itemLayoutId, String listIds) {
        super(context, itemLayoutId);
        this.listIds = listIds;
        init();
    }

    public HomeRecommentAdapter(Context context, List<AppInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        init();
    }

    public void setDatas(List<AppInfoBean> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    private void init() {
        aq = new AQuery(mContext);
    }

    @Override
    public void convert(ViewHolder helper, AppInfoBean item) {
        aq.recycle(helper.getConvertView());
        HolderView holder;
        // Rows are recycled, so even a known holder is re-pointed at this row's views. The pie is
        // tagged with the package so that event handling can tell when the view has since been
        // bound to another app.
        if (holders.containsKey(item.appPackageName)) {
            holder = holders.get(item.appPackageName);
            holder.container = (LinearLayout) helper.getView(R.id.home_recomment_app_container);
            holder.tv_name = (TextView) helper.getView(R.id.home_recomment_app_name);
            holder.app_icon = (RoundImageView) helper.getView(R.id.home_recomment_app_icon);
            holder.stopIv = (ImageView) helper.getView(R.id.home_recomment_app_stop_icon);
            holder.ppv = (ProgressPieView) helper.getView(R.id.home_recomment_app_ppv);
            holder.ppv.setTag(item.appPackageName);
            holder.ppv.setShowText(false);
            holder.ppv.setShowImage(false);
        } else {
            holder = new HolderView();
            holders.put(item.appPackageName, holder);
            holder.container = (LinearLayout) helper.getView(R.id.home_recomment_app_container);
            holder.tv_name = (TextView) helper.getView(R.id.home_recomment_app_name);
            holder.app_icon = (RoundImageView) helper.getView(R.id.home_recomment_app_icon);
            holder.stopIv = (ImageView) helper.getView(R.id.home_recomment_app_stop_icon);
            holder.ppv = (ProgressPieView) helper.getView(R.id.home_recomment_app_ppv);
            holder.ppv.setTag(item.appPackageName);
            holder.ppv.setShowText(false);
            holder.ppv.setShowImage(false);
        }
        holder.tv_name.setText(item.appName);
        aq.id(holder.app_icon).image(item.appIconUrl, true, true, 100, 0, null, 0);
        // Status comes from AppStatueUtil and progress from RefreshUIUitils. refreshUI looks up
        // the holder by the returned bean's package name.
        AppInfoBean bean=AppStatueUtil.initAppStatue(item);
        int progress= RefreshUIUitils.getProgress(item);
        refreshUI(bean,progress);
        // Each bind creates a new listener that captures this row's item, so a recycled container
        // never clicks through to the app it showed before.
        holder.container.setOnClickListener(new MyAdapterListener(item));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return parent.getChildCount() == position ? super.getView(position,
                convertView, parent) : ViewHolder.get(mContext,
                convertView, parent, mItemLayoutId, position).getConvertView();
    }

    /**
     * Picks what the row shows from the status. Downloading hides the stop icon and shows the pie
     * at progress; APP_STATUS_UNLOADER hides both; any other status shows the pie at progress plus
     * the stop icon. The package must already be in holders.
     */
    private void refreshUI(AppInfoBean bean,int progress) {
        if(bean.appStatus==AppInfoBean.APP_STATUS_DOWNLOADING){
            holders.get(bean.appPackageName).stopIv.setVisibility(View.GONE);
            holders.get(bean.appPackageName).ppv.setVisibility(View.VISIBLE);
            holders.get(bean.appPackageName).ppv.setProgress(progress);
        }else if(bean.appStatus==AppInfoBean.APP_STATUS_UNLOADER){
            holders.get(bean.appPackageName).stopIv.setVisibility(View.GONE);
            holders.get(bean.appPackageName).ppv.setVisibility(View.GONE);
        }else{
            holders.get(bean.appPackageName).ppv.setVisibility(View.VISIBLE);
            holders.get(bean.appPackageName).ppv.setProgress(progress);
            holders.get(bean.appPackageName).stopIv.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(AppDownloadEvent event) {
        if (holders.containsKey(event.getBean().appPackageName)) {
            // If a later convert gave this pie to another package, its tag now names that package,
            // and the stale holder is skipped.
            if (holders.get(event.getBean().appPackageName).ppv.getTag().equals(event.getBean().appPackageName)) {
                int progress=0;
                // While downloading, the event's own progress is used, and RefreshUIUitils is the
                // fallback when that is 0; for other statuses only RefreshUIUitils is consulted.
                // For example, an event at 42 paints 42, while one at 0 paints whatever
                // RefreshUIUitils returns.
                if(event.getBean().appStatus==AppInfoBean.APP_STATUS_DOWNLOADING){
                    progress= event.getProgress();
                    if(progress==0){
                        progress= RefreshUIUitils.getProgress(event.getBean());
                    }
                }else{
                    progress= RefreshUIUitils.getProgress(event.getBean());
                }
                // On this status a download-complete report is sent, and the app name and package
                // are recorded through UmStatisticsUtils with a count of 1 and through the app
                // tracker as an app_doinst event, before the row repaints.
                if(event.getBean().appStatus==AppInfoBean.APP_STATUS_UNINSTALL){
                    Map<String, String> adMap = new HashMap<String, String> ();
                    ReportUtil.DownloadCompleteReport(event.getBean());
                    adMap.put(UMEvent.APP_NAME, event.getBean().appName);
                    adMap.put(UMEvent.PACKAGE_NAME, event.getBean().appPackageName);
                    UmStatisticsUtils.onEventValue(mContext,  UMEvent.ID_DOWN_APP_DABO, adMap, 1);
                    PiwikTrackUtil.getAppTracker().trackEvent((Activity)mContext,"app", "app_doinst", JsonUtil.getAppJson(event.getBean().appId, event.getBean().appName, event.getBean().appPackageName, null));
                }
                refreshUI(event.getBean(), progress);
            }
        }
    }

    private class HolderView {
        LinearLayout container;
        TextView tv_name;
        RoundImageView app_icon;
        ImageView stopIv;
        ProgressPieView ppv;
    }

    public class MyAdapterListener implements View.OnClickListener {

        private AppInfoBean appInfoBean;

        public MyAdapterListener(AppInfoBean infoBean) {
            appInfoBean = infoBean;
        }

        @Override
        public void onClick(View v) {
            ClickDownloadProgressUtil.clickState(appInfoBean,(Activity)mContext);
        }
    }

}
