/*
 * Reports whether mobile data or Wi-Fi is connected, and shows the two dialogs the download flow
 * needs when Wi-Fi is absent. Both dialogs offer a 去设置 choice that opens the system settings
 * screen. In the no-network dialog the other choice just closes it. In the mobile-data dialog, the
 * 继续下载 choice starts PptDownLoadService with the app bean, the same way a Wi-Fi download starts.
 */
package com.selredex.gamecenter.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selredex.download.PptDownLoadService;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.view.CustomDialog;

public class NetWorkConnectionUtils {


    public static boolean isMobileConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device with no mobile interface gives null here, which counts as not connected.
        return mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    public static void showNetworkConnectionDialog(final Context context) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle("温馨提示");
        dialog.setContext(R.string.no_network_remind);
        dialog.setLeftText("去设置");
        dialog.setRightText("取消");
        dialog.setNegativeButtonListener(new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Settings is started without FLAG_ACTIVITY_NEW_TASK, so the context should be an
                // Activity, as the download click flow passes.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);
                dialog.dismiss();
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

    public static void showWifiConnectionDialog(final Context context, final AppInfoBean appInfoBean) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle("温馨提示");
        dialog.setContext(R.string.no_wifi_remind);

        // The settings label is set as the left text and the continue label as the right text;
        // CustomDialog decides which listener each button fires.
        dialog.setLeftText("去设置");
        dialog.setRightText("继续下载");
        dialog.setNegativeButtonListener(new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setPositiveButtonListener(new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                Intent intent = new Intent(context, PptDownLoadService.class);
                // Uses the same "app_info" extra key as the service start in
                // ClickDownloadProgressUtil, so the service receives the bean the same way on
                // either path.
                intent.putExtra("app_info", appInfoBean);
                context.startService(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
