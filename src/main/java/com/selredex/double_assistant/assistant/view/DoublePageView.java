/*
 * Shows one page of the home grid of apps and turns taps and long presses on its cells into
 * actions. The constructor stores the page's slice of LocalAppInfoBean entries and builds the
 * GridView around a HomeAppAdapter. notifyDataSetChanged later swaps the list in both places,
 * because the handlers look up entries by grid position in that same list. A tap opens the app
 * chooser for the "+" cell, offers to install a downloaded package, starts the app in the sandbox,
 * or adds it there. A long press opens a popup menu to add a desktop shortcut or remove the entry.
 * Most of these actions are carried out by the owning HomeFragment.
 */
package com.selredex.double_assistant.assistant.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.activity.StartDBAppActivity;
import com.selredex.double_assistant.assistant.adapter.HomeAppAdapter;
import com.selredex.double_assistant.assistant.fragment.HomeFragment;
import com.selredex.double_assistant.biz.AppProvider;
import com.selredex.double_assistant.biz.CallDexCode;
import com.selredex.double_assistant.dao.DBAssistantAppDao;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.double_assistant.util.CommonUtils;
import com.selredex.double_assistant.util.IconUtils;
import com.selredex.double_assistant.util.PackageUtils;
import com.selredex.double_assistant.util.ShortcutUtils;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;

import java.io.File;
import java.util.List;

/**
 * 功能描述：双开应用主页的ViewPager字页
 */
public class DoublePageView extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private GridView appGridView;
    //私有GridView填充数据的Adapter
    private HomeAppAdapter homeAppAdapter;
    private LayoutInflater layoutInflater;
    //该GridView中显示的应用
    private List<LocalAppInfoBean> datas;
    private Context context;

    /**
     * Popup from the latest long press. Each long press replaces it, and its button listeners
     * close it through this field.
     */
    private PopupWindow window;
    //快捷方式APP的DAO类,和DAO接口
    private AppDaoImpl appDao;
    private DBAssistantAppDao assistantAppDao;

    /**
     * Owner that carries out list changes and launches; this view only decides which of its
     * methods to call.
     */
    private HomeFragment fragment;

    public DoublePageView(Context context, List<LocalAppInfoBean> datas, HomeFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.datas = datas;
        // Runs last because the adapter built in initData takes datas as its initial list.
        initData();
    }

    /**
     * 通知该页刷新数据
     */
    public void notifyDataSetChanged(List<LocalAppInfoBean> datas) {
        // The field and the adapter get the same new list, so positions reported by the grid keep
        // matching the entries the handlers read.
        this.datas = datas;
        homeAppAdapter.setDatas(datas);
    }

    private void initData() {

        if (null == layoutInflater) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        appDao = new AppDaoImpl();
        assistantAppDao = new DBAssistantAppDaoImpl();
        // With attachToRoot true, inflate adds the layout to this LinearLayout and returns this
        // view, so the grid is found among the page's own children.
        appGridView = (GridView) layoutInflater.inflate(R.layout.home_gridview, this, true).findViewById(R.id.home_gridview);

        // 适配器初始化
        homeAppAdapter = new HomeAppAdapter(getContext(), datas, R.layout.home_app_item);
        appGridView.setAdapter(homeAppAdapter);

        appGridView.setOnItemClickListener(this);
        appGridView.setOnItemLongClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No branch runs until CallDexCode reports a connection, not even the "+" cell; until then
        // the user only sees a toast.
        if (!CallDexCode.isConnected()){
            Toast.makeText(UIUtils.getContext(), "正在初始化,请稍等...", Toast.LENGTH_LONG).show();
        } else if (TextUtils.equals("aaa", datas.get(position).packageName)) {
            // 点击了"+"号
            fragment.startAppListActivity();
        } else {
            // The app is not on the device, so its download record decides what to offer. With no
            // record the tap does nothing.
            if (!CommonUtils.isInstalled(getContext(), datas.get(position).packageName)) {
                AppInfoBean appInfoBean = appDao.getAppByPackageName(datas.get(position).packageName);
                if (appInfoBean != null) {
                    final File file = new File(appInfoBean.savePath);
                    if (file.exists()) {
                        // The saved package file is still on disk, so the user is offered to
                        // install it.
                        showInstallDialog(appInfoBean.savePath);
                    } else {
                        // The fragment tells the user, drops the entry from the grid and from both
                        // DAOs, and re-slices every page (datas is a slice of its list).
                        fragment.removeLocal(datas.get(position));
                    }
                }
            } else {
                //若设备安装该应用 则执行以下操作
                if (isDBInstalled(datas.get(position).packageName)) {
                    //若该应用已经插桩，则直接开启应用
                    AppProvider.getAppByPackageName(getContext(), datas.get(position).packageName);
                    fragment.startDBApp(datas.get(position).packageName);
                } else {
                    //若还未对该本地APP进行插桩，则先把该APP安装到沙盒内部
                    fragment.addDBApp(datas.get(position));
                }
            }

        }
    }


    /**
     * 如果设备未安装该应用，就弹出对话框进行安装
     */
    private void showInstallDialog(final String path) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle("温馨提示");
        dialog.setContext(R.string.app_no_install);
        dialog.setLeftText("安装");
        dialog.setRightText("取消");
        // Install is wired to the negative-button listener and plain closing to the positive one;
        // the left text reads 安装 and the right 取消.
        dialog.setNegativeButtonListener(new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                // Close the dialog first, then pass the saved file path to PackageUtils.install.
                PackageUtils.install(UIUtils.getContext(), path);
            }
        });
        dialog.setPositiveButtonListener(new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * An app counts as added to the sandbox when <own data dir>/Plugin/<packageName>
     * exists. Only its existence is checked.
     */
    private boolean isDBInstalled(String packageName) {
        String dbAppRootPath = getContext().getApplicationInfo().dataDir + "/Plugin" + "/" + packageName;
        File file = new File(dbAppRootPath);
        return file.exists();
    }


    /**
     * 长按事件
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The "+" entry (package "aaa", last on the last page) gets no menu. Returning false leaves
        // that long press unconsumed.
        if (!TextUtils.equals("aaa", datas.get(position).packageName)) {
            //加载弹出框的布局
            View contentView = View.inflate(context, R.layout.popup_app, null);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Both dimensions are WRAP_CONTENT, so the popup takes the size of the popup_app
            // layout.
            window = new PopupWindow(contentView, width, height);
            // Focusable plus outside-touchable lets a touch outside the popup close it. The
            // transparent ColorDrawable(0) gives it no background of its own.
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(0));
            //测量该弹出框的高度,否则无法正确显示该弹出框的位置
            contentView.measure(0, 0);
            // showAsDropDown places the popup under the cell. The negative offset of cell height
            // plus popup height lifts it to sit just above the cell: a 200px cell and a 120px
            // popup give -320. measure(0, 0) passes UNSPECIFIED specs, so the height is known
            // before the popup is shown.
            window.showAsDropDown(view, 0, -(view.getHeight() + contentView.getMeasuredHeight()));
            // If the app is missing from the device, this button repeats the tap logic: it offers
            // the install or removes the entry. Otherwise it adds a desktop shortcut. The popup
            // closes in both cases.
            contentView.findViewById(R.id.create_dest_icon).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 按钮事件
                    if (!CommonUtils.isInstalled(getContext(), datas.get(position).packageName)) {
                        // 该应用在本地找不到，就找到该APP的信息
                        AppInfoBean appInfoBean = appDao.getAppByPackageName(datas.get(position).packageName);
                        if (appInfoBean != null) {
                            final File file = new File(appInfoBean.savePath);
                            if (file.exists()) {
                                showInstallDialog(appInfoBean.savePath);
                            } else {
                                fragment.removeLocal(datas.get(position));
                            }
                        }
                        window.dismiss();
                    } else {    //若设备安装该应用 则创建双开应用的快捷方式到桌面上
                        createShort(datas.get(position));
                        window.dismiss();
                    }
                }
            });
            // Closes the popup first, then leaves the removal to fragment.removeDB.
            contentView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    fragment.removeDB(datas.get(position));
                }
            });
            contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            // Returning true consumes the long press, so the grid does not also run onItemClick
            // for it.
            return true;
        }
        return false;
    }

    /**
     * 创建双开应用的快捷方式到桌面上
     */
    private void createShort(LocalAppInfoBean bean) {
        String name = bean.name.toString();
        String className = StartDBAppActivity.class.getName();
        // The stored icon is decoded from iconPath, and IconUtils overlays the mk_icon mark to
        // make the shortcut image.
        Bitmap iconBitmap = BitmapFactory.decodeFile(bean.iconPath);
        Drawable drawable = UIUtils.getResources().getDrawable(R.mipmap.mk_icon);
        Bitmap markBitmap = IconUtils.drawableToBitmap(drawable);
        Bitmap shortBitmap = IconUtils.combinationBitmap(getContext(), iconBitmap, markBitmap);
        //设置要创建的快捷方式的intent
        Intent launIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut always opens StartDBAppActivity in this app, and the start_packageName
        // extra carries the target package.
        ComponentName componentName = new ComponentName(getContext().getPackageName(), className);
        launIntent.setComponent(componentName);
        launIntent.putExtra("start_packageName", bean.packageName);
        launIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Creation is skipped when ShortcutUtils.isShortCutExist reports a shortcut for this name
        // and intent.
        if (!ShortcutUtils.isShortCutExist(getContext(), name, launIntent)) {
            ShortcutUtils.createShortcut(getContext(), name, launIntent, shortBitmap);
        }
    }


}
