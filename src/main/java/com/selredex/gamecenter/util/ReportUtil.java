package com.selredex.gamecenter.util;

import com.selredex.download.entity.AppInfoBean;

public class ReportUtil {

    public static void DownloadCompleteReport(AppInfoBean appInfoBean) {
        PackageUtils.install(UIUtils.getContext(), appInfoBean.savePath);
    }
}
