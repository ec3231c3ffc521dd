/*
 * Sets a download button's progress and label from an app's status, taking progress from the size
 * of the partial download file.
 */
package com.selredex.gamecenter.util;

import android.content.Context;

import com.selredex.download.CacheFileManager;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.view.ItemProgress;
import com.selredex.double_assistant.util.UIUtils;

import java.io.File;

public class RefreshUIUitils {

    public static void refreshUI(AppInfoBean appInfoBean, ItemProgress itemProgress, Context context) {
        // Labels: 下载 for not downloaded and any unknown status, a percentage while downloading, 继续
        // with partial progress when paused, 安装 for downloaded but not installed, and 打开 for
        // installed. The last two show no progress.
        switch (appInfoBean.appStatus) {
            case AppInfoBean.APP_STATUS_DOWNLOADING:
                int progress = getProgress(appInfoBean);
                itemProgress.setProgress(progress);
                itemProgress.setText(progress + "%");
                break;
            case AppInfoBean.APP_STATUS_UNLOADER:
                itemProgress.setProgress(0);
                itemProgress.setText("下载");
                break;
            case AppInfoBean.APP_STATUS_PAUSE:
                itemProgress.setProgress(getProgress(appInfoBean));
                itemProgress.setText("继续");
                break;
            case AppInfoBean.APP_STATUS_UNINSTALL:
                itemProgress.setProgress(0);
                itemProgress.setText("安装");
                break;
            case AppInfoBean.APP_STATUS_INSTALL:
                itemProgress.setProgress(0);
                itemProgress.setText("打开");
                break;
            default:
                itemProgress.setProgress(0);
                itemProgress.setText("下载");
                break;
        }
    }

    public static int getProgress(AppInfoBean appInfoBean) {

        int progress = 0;
        String dir = null;
        try {
            dir = CacheFileManager.getInstance(UIUtils.getContext()).getDownloadDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress comes from the size of the partial <package>.apk.tmp file; a missing file gives
        // 0.
        String name = appInfoBean.appPackageName + ".apk.tmp";
        File saveFile = new File(dir, name);
        if (saveFile.exists()) {
            // Example: 5,000,000 bytes on disk with an appSize of 20,000,000 gives 25; the
            // fraction is truncated toward zero by the int cast.
            progress = (int) (saveFile.length() * 100f / appInfoBean.appSize);
        }
        return progress;
    }
}
