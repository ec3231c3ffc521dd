/*
 * Receives package-install results through the IPackageInstallCallback binder stub and reports
 * them to a HomeFragment on the main thread. Callers set the bean and start flag before
 * installation finishes, because both are read only when the result arrives. On success the bean
 * and flag go to the fragment; on failure the package is deleted and a toast is shown. Progress
 * and start events are ignored.
 */
package com.selredex.double_assistant.biz;

import android.util.Log;
import android.widget.Toast;

import com.selredex.double_another.pm.IPackageInstallCallback;
import com.selredex.double_assistant.assistant.fragment.HomeFragment;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.double_assistant.util.FileUtils;
import com.selredex.double_assistant.util.UIUtils;

import java.io.File;

public class PackageInstallFinished extends IPackageInstallCallback.Stub {
    private HomeFragment fragment;
    /**
     * Passed to addDBSuccess unchanged.
     */
    private boolean isStart;
    /**
     * If this stays null, a successful install closes the dialog but notifies nothing else.
     */
    private LocalAppInfoBean bean;

    public void setBean(LocalAppInfoBean bean) {
        this.bean = bean;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public PackageInstallFinished(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished(final String packageName, final boolean success) {
        Log.d("fenshen", "s==>" + packageName);
        // Binder callbacks can run off the UI thread, so dialog and toast work is posted to the
        // main-thread handler.
        UIUtils.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.dismissDialog();
                if (!success) {
                    // The package named by the callback is passed to deletePackage before the user
                    // is told.
                    CallDexCode.deletePackage(packageName, null);
                    Toast.makeText(UIUtils.getContext(),"该应用暂不支持双开", Toast.LENGTH_LONG).show();
                } else {
                    if (bean != null) {
                        fragment.addDBSuccess(bean,isStart);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(String packageName, int progress) {

    }

    @Override
    public void onStarted(String message) {

    }

    private void deleteCacheFile() {
        // Builds dataDir + "/Plugin/" + packageName, for example .../Plugin/com.example.app, and
        // deletes that directory only if it exists.
        if (bean != null) {
            StringBuilder filePath = new StringBuilder();
            filePath.append(UIUtils.getContext().getApplicationInfo().dataDir);
            filePath.append("/Plugin/");
            filePath.append(bean.packageName);
            File file = new File(filePath.toString());
            if (file.exists()) {
                FileUtils.deleteDir(file);
            }
        }
    }
}
