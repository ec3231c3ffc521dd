/*
 * Installs a finished download by passing the bean's savePath to PackageUtils.install with the
 * application context.
 */
package com.selredex.gamecenter.util;

import com.selredex.download.entity.AppInfoBean;
import com.selredex.double_assistant.util.PackageUtils;
import com.selredex.double_assistant.util.UIUtils;

public class ReportUtil {

    public static void DownloadCompleteReport(AppInfoBean appInfoBean) {
        PackageUtils.install(UIUtils.getContext(), appInfoBean.savePath);
    }
}
