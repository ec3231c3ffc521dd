/*
 * Lists apps being downloaded and apps already downloaded, with pending tasks at the top and
 * downloaded entries below, and a header row at the start of each section. holders maps a package
 * name to the views of its row, so that download events from EventBus can find and refresh the
 * right progress bar. convert refreshes those view references on every bind because list rows are
 * recycled. Events for packages not yet listed insert a new row; an APP_STATUS_UNINSTALL event
 * moves the row to the end; any other event updates the bar in place.
 */
package com.selredex.gamecenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.double_assistant.common.CommonAdapter;
import com.selredex.gamecenter.common.GameCacheFileManager;
import com.selredex.double_assistant.common.ViewHolder;
import com.selredex.gamecenter.util.AppStatueUtil;
import com.selredex.gamecenter.util.ClickDownloadProgressUtil;
import com.selredex.gamecenter.util.RefreshUIUitils;
import com.selredex.gamecenter.view.ItemProgress;
import com.selredex.double_assistant.assistant.view.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdInstallAdapter extends CommonAdapter<AppInfoBean> {

    /**
     * Keyed by package name, one entry per package, and entries are never removed; a bar's tag
     * records which package it currently displays, because recycled rows can move between
     * packages.
     */
    private Map<String, HolderView> holders = new HashMap<String, HolderView>();
    private Bitmap defaultBitmap;// 默认的位图
    private AQuery aq;
    private ViewGroup emptyView;
    private HolderView holder;

    public AdInstallAdapter(Context context, int itemLayoutId, ViewGroup emptyView) {
        super(context, itemLayoutId);
        this.emptyView = emptyView;
        init();
    }

    public AdInstallAdapter(Context context, List<AppInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        init();
    }

    /**
     * Replaces the list but leaves holders as it is, so entries for packages no longer listed
     * remain.
     */
    public void setDatas(List<AppInfoBean> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public List<AppInfoBean> getDatas() {
        return mDatas;
    }

    /**
     * Each object is created only if missing. If getPicDir throws, imageCacheFile stays null and
     * null is what reaches setCacheDir.
     */
    private void init() {
        if (aq == null) {
            aq = new AQuery(mContext);
        }
        if (defaultBitmap == null) {
            defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.place_holder);
        }
        if (holder == null) {
            holder = new HolderView();
        }
        File imageCacheFile = null;
        try {
            String imgCache = GameCacheFileManager.getInstance(mContext).getPicDir();
            imageCacheFile = new File(imgCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AQUtility.setCacheDir(imageCacheFile);
    }

    @Override
    public void convert(ViewHolder helper, AppInfoBean item) {
        // Points AQuery at the recycled row so that image loads target this binding.
        aq.recycle(helper.getConvertView());
        HolderView holder;
        // Both branches fill in the same view references; only the creation and registration of
        // the holder differ.
        if (holders.containsKey(item.appPackageName)) {
            holder = holders.get(item.appPackageName);
            holder.list_item_app_img = helper.getView(R.id.list_item_app_img);
            holder.tv_name = helper.getView(R.id.tv_name);
            holder.tv_dowload = helper.getView(R.id.tv_dowload);
            holder.tv_title = helper.getView(R.id.tv_title);
            holder.tv_introduce = helper.getView(R.id.tv_introduce);
            holder.bar = helper.getView(R.id.bar);
            holder.ll_title = helper.getView(R.id.ll_title);
            holder.bar.setTag(item.appPackageName);
        } else {
            holder = new HolderView();
            holders.put(item.appPackageName, holder);
            holder.list_item_app_img = helper.getView(R.id.list_item_app_img);
            holder.tv_name = helper.getView(R.id.tv_name);
            holder.tv_dowload = helper.getView(R.id.tv_dowload);
            holder.tv_title = helper.getView(R.id.tv_title);
            holder.tv_introduce = helper.getView(R.id.tv_introduce);
            holder.bar = helper.getView(R.id.bar);
            holder.ll_title = helper.getView(R.id.ll_title);
            holder.bar.setTag(item.appPackageName);
        }
        //分类已下载和未下载
        int position = mDatas.indexOf(item);
        //第0条数据单独处理
        if (position == 0) {
            // When the first row is already downloaded there are no pending tasks, so the top
            // header names the downloaded section.
            if (isDownloaded(item)) {
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText("已下载");
            } else {
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText("下载任务");
            }
        } else if (position > 0) {
            //条目状态是否改变
            boolean titleHasChange = false;
            // A header appears where the downloaded state flips between neighbours. Example:
            // states [task, task, installed] put a header on row 2 only. Because tasks are kept
            // above downloaded apps, the only flip is into the downloaded section, so the text is
            // fixed.
            AppInfoBean lastInfo = mDatas.get(position - 1);
            boolean cur = isDownloaded(item);
            boolean last = isDownloaded(lastInfo);
            if (cur != last) {
                titleHasChange = true;
            }
            if (titleHasChange) {
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText("已下载");
            } else {
                holder.ll_title.setVisibility(View.GONE);
            }
        }
        //初始化UI
        holder.tv_name.setText(item.appName);
        holder.tv_introduce.setText(item.appComment);
        holder.tv_dowload.setText(item.downNumber);
        //特殊条目使用本地图标
        if ("special".equals(item.appIconUrl)) {
            holder.list_item_app_img.setImageResource(item.appIconId);
        } else {
            // Uses the memory and file caches with a target width of 100, no fallback resource and
            // no animation, and shows defaultBitmap while the image loads.
            aq.id(holder.list_item_app_img).image(item.appIconUrl, true, true, 100, 0, defaultBitmap, 0);
        }
        // changeUI finds the bar through holders by package name; both branches above have
        // registered this package, so the lookup cannot miss.
        AppInfoBean appInfoBean = AppStatueUtil.initAppStatue(item);
        int progress = RefreshUIUitils.getProgress(appInfoBean);
        changeUI(appInfoBean, progress);
        holder.bar.setOnClickListener(new MyAdapterListener(item));
    }

    private void changeUI(AppInfoBean item, int progress) {
        RefreshUIUitils.refreshUI(item, holders.get(item.appPackageName).bar, mContext);
    }

    public void onEventMainThread(AppDownloadEvent event) {
        if (!holders.containsKey(event.getBean().appPackageName)) {
            addHolder(event);
        } else {
            //状态为4时移到列表末尾
            if (event.getBean().appStatus == AppInfoBean.APP_STATUS_UNINSTALL) {
                //遍历查找并移动
                for (int i = 0; i < mDatas.size(); i++) {
                    AppInfoBean info = mDatas.get(i);
                    if (event.getBean().appPackageName.equals(info.appPackageName)) {
                        // Replaces the old entry with the event's bean and appends it, which puts
                        // it last in the downloaded section; break stops at the first match.
                        mDatas.remove(i);
                        mDatas.add(event.getBean());
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                //定位view
                String appPackageName = event.getBean().appPackageName;
                // A row not bound yet has no bar; it shows the state once it is bound.
                if (holders.get(appPackageName).bar == null) {
                    return;
                }
                // A recycled bar may now show another package; the update only applies when the
                // tag still matches, and otherwise the row is refreshed on its next bind.
                String holder_tag = (String) holders.get(appPackageName).bar.getTag();
                //如果tag和事件的包名一致
                if (holder_tag.equals(event.getBean().appPackageName)) {
                    changeUI(event.getBean(), event.getProgress());
                }
            }
        }
    }

    //新条目加入列表
    private void addHolder(AppDownloadEvent event) {
        AppInfoBean bean = event.getBean();
        //插入到第一个已下载app的位置
        if (isDownloaded(bean)) {
            // Inserts before the first downloaded app, which is the end of the task section.
            // Example: [taskA, installedB] plus downloaded C gives [taskA, C, installedB].
            for (AppInfoBean infoBean : mDatas) {
                if (isDownloaded(infoBean)) {
                    // The list is changed inside the for-each, and the break right after it ends
                    // the iteration before the iterator is used again.
                    mDatas.add(mDatas.indexOf(infoBean), bean);
                    break;
                }
            }
            // With no downloaded app listed yet, it goes at the end.
            if (!mDatas.contains(bean)) {
                mDatas.add(bean);
            }
        } else {
            // An app that is not downloaded goes to the top of the task section.
            mDatas.add(0, bean);
        }
        // This holder has no views until convert binds the row; the null bar check in
        // onEventMainThread covers the time before that.
        HolderView holder = new HolderView();
        holders.put(bean.appPackageName, holder);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts both install states as downloaded; every other status places the app in the task
     * section.
     */
    private boolean isDownloaded(AppInfoBean bean) {
        return bean.appStatus == AppInfoBean.APP_STATUS_INSTALL
                || bean.appStatus == AppInfoBean.APP_STATUS_UNINSTALL;
    }

    private static class HolderView {
        TextView tv_name;
        RoundImageView list_item_app_img;
        TextView tv_dowload;
        ItemProgress bar;
        TextView tv_introduce;
        TextView tv_title;
        RelativeLayout ll_title;
    }

    private class MyAdapterListener implements android.view.View.OnClickListener {
        private AppInfoBean appInfoBean;

        public MyAdapterListener(AppInfoBean bean) {
            this.appInfoBean = bean;
        }

        @Override
        public void onClick(View v) {
            // Casts mContext to Activity, so the adapter must be built with an Activity context or
            // a click throws ClassCastException.
            ClickDownloadProgressUtil.clickState(appInfoBean, (Activity) mContext);
        }
    }
}
