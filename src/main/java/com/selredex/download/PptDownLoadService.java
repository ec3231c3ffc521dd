/*
 * Runs app downloads as a started service. Each start intent carries an AppInfoBean under
 * APP_INFO, and the bean's current status decides whether a download starts or pauses. Files go
 * into CacheFileManager's download directory as packageName.apk, keyed by package name in one
 * DownloadManager held statically so AppStatusUtil can query it. Progress, completion and failure
 * come back through DownloadCallBackImpl. It changes the bean, saves it through AppDao on start
 * and success, and posts AppDownloadEvent objects on the default EventBus for listeners such as
 * ProgressNotifyManager.
 */
package com.selredex.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.selredex.download.dao.AppDao;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class PptDownLoadService extends Service {

    public static final String APP_INFO = "app_info";

    /**
     * Static so getDownloadStatus works without a service instance; it is created in onCreate and
     * released in onDestroy.
     */
    private static DownloadManager downloadManager;
    private AppDao appDao = new AppDaoImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    private void init(Context context){
        if(downloadManager == null)
            downloadManager = new DownloadManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or a missing bean does nothing.
        if(intent != null){
            AppInfoBean appInfoBean = (AppInfoBean) intent.getSerializableExtra(APP_INFO);
            if(appInfoBean != null){
                download(appInfoBean);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     *  根据应用当前状态开始或暂停下载
     */
    private void download(AppInfoBean appInfoBean){

        //下载合法性检查
        if(appInfoBean.appPackageName != null && appInfoBean.appPackageName.length() > 0) {//包名合法检查

            // The same intent toggles the download: a not-downloaded or paused bean starts one,
            // and a downloading bean pauses it. Installed and finished statuses fall through
            // untouched.
            if (appInfoBean.appStatus == AppInfoBean.APP_STATUS_UNLOADER || appInfoBean.appStatus == AppInfoBean.APP_STATUS_PAUSE) {

                DownloadRequest downloadRequest = new DownloadRequest();

                String appDir = null;
                String appFileName = null;

                //下载应用保存目录
                appDir = CacheFileManager.getInstance().getDownloadDir();
                appFileName = appInfoBean.appPackageName + ".apk";

                //保存文件必须位于下载目录内
                if (!isInsideDir(appDir, appFileName)) {
                    // A package name with path parts such as ../ would put the file outside the
                    // download directory, so no download starts and no event is posted.
                    return;
                }

                //记录下载应用保存的完整路径，用于安装应用
                appInfoBean.savePath = appDir + File.separator + appFileName;

                // The package name doubles as the download id, so cancelByDownloadId and
                // queryByDownloadId find this task by the same key used for the file name.
                downloadRequest.setUrl(appInfoBean.appDownloadUrl)
                        .setDestDirectory(appDir)//设置下载应用保存目录
                        .setProgressInterval(800)//设置回调间隔时间
                        .setDownloadId(appInfoBean.appPackageName)//以包名作为下载任务id
                        .setFilename(appFileName)
                        .setRetryTime(3)//重试次数
                        .setDownloadCallback(new DownloadCallBackImpl(appInfoBean));//下载回调

                downloadManager.add(downloadRequest);//加入下载列表中，下载
                // Status is set before any callback, so the start event already reports
                // downloading. Its bytesWritten is the size of any leftover .tmp file, so a
                // resumed download shows earlier progress.
                appInfoBean.appStatus = AppInfoBean.APP_STATUS_DOWNLOADING;

                //发送开始下载
                EventBus.getDefault().post(new AppDownloadEvent()
                        .setDownloadId(appInfoBean.appPackageName)
                        .setBean(appInfoBean)
                        .setBytesWritten(AppStatusUtil.getBytesWritten(appInfoBean.appPackageName)));

            }else if(appInfoBean.appStatus == AppInfoBean.APP_STATUS_DOWNLOADING) {
                //暂停下载任务
                downloadManager.cancelByDownloadId(appInfoBean.appPackageName);
                // A later AppStatusUtil check reports pause only if the .tmp file is still
                // present; otherwise it reports not downloaded.
                appInfoBean.appStatus = AppInfoBean.APP_STATUS_PAUSE;

                //发送暂停下载
                EventBus.getDefault().post(new AppDownloadEvent()
                        .setDownloadId(appInfoBean.appPackageName)
                        .setBean(appInfoBean)
                        .setBytesWritten(AppStatusUtil.getBytesWritten(appInfoBean.appPackageName)));
            }
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the file counts as inside only when its
     * parent is the directory itself. For example, dir /d and name a.apk give /d/a.apk with parent
     * /d, while ../a.apk gives a parent above /d. An IOException also returns false.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    //下载回调
    class DownloadCallBackImpl extends DownloadCallback{

        /**
         * The same bean the download was started with; the callback updates its status and size in
         * place.
         */
        private AppInfoBean appInfoBean;

        public DownloadCallBackImpl(AppInfoBean appInfoBean){
            this.appInfoBean = appInfoBean;
        }

        /**
         * The download is started.
         *
         * @param downloadId  The unique id of the download.
         * @param totalBytes  The total bytes of the file downloading.
         */
        @Override
        public void onStart(String downloadId, long totalBytes) {
            super.onStart(downloadId, totalBytes);
            appInfoBean.appStatus = AppInfoBean.APP_STATUS_DOWNLOADING;
            appInfoBean.appSize = totalBytes;
            // The DAO row is written when the download starts and again on success, but not on
            // progress or failure.
            if(appDao != null){
                appDao.saveApp(appInfoBean);
            }
        }

        /**
         * The download will be retried because of failure cause.
         *
         * @param downloadId The unique id of the download.
         */
        @Override
        public void onRetry(String downloadId) {
            super.onRetry(downloadId);
        }

        /**
         * The download is in progress
         *
         * @param downloadId   The unique id of the download.
         * @param bytesWritten The bytes have been written in storage.
         * @param totalBytes   The total bytes of the file downloading.
         */
        @Override
        public void onProgress(String downloadId, long bytesWritten, long totalBytes) {
            // Progress is a whole percentage: 250 of 1000 bytes gives (int)(25000.0/1000) = 25. A
            // non-positive total yields 0 instead of dividing by zero.
            super.onProgress(downloadId, bytesWritten, totalBytes);

            //发送进度变化
            EventBus.getDefault().post(new AppDownloadEvent()
                    .setTotalBytes(totalBytes)
                    .setDownloadId(appInfoBean.appPackageName)
                    .setBean(appInfoBean)
                    .setProgress(totalBytes > 0 ? (int)(bytesWritten*100.0F/totalBytes) : 0)
                    .setBytesWritten(bytesWritten));
        }

        /**
         * The download is completed.
         *
         * @param downloadId  The unique id of the download.
         * @param filePath    The path of the download.
         */
        @Override
        public void onSuccess(String downloadId, String filePath) {
            super.onSuccess(downloadId, filePath);
            // Success moves the bean to downloaded-but-not-installed, which ProgressNotifyManager
            // shows as a tap-to-install notification built from savePath.
            appInfoBean.appStatus = AppInfoBean.APP_STATUS_UNINSTALL;
            if(appDao != null){
                appDao.saveApp(appInfoBean);
            }

            //发送下载完成

            EventBus.getDefault().post(new AppDownloadEvent()
                    .setDownloadId(appInfoBean.appPackageName)
                    .setBean(appInfoBean));
        }

        /**
         * The download is failed.
         *
         * @param downloadId The unique id of the download.
         * @param statusCode status code
         * @param errMsg     The error message
         */
        @Override
        public void onFailure(String downloadId, int statusCode, String errMsg) {
            super.onFailure(downloadId, statusCode, errMsg);
            // Failure is reported as a pause, so the next start intent resumes it; this status is
            // not saved to the DAO.
            appInfoBean.appStatus = AppInfoBean.APP_STATUS_PAUSE;

            //发送下载失败
            EventBus.getDefault().post(new AppDownloadEvent()
                    .setDownloadId(appInfoBean.appPackageName)
                    .setBean(appInfoBean));
        }
    }

    //外部查询应用下载状态
    public static DownloadRequest.DownloadState getDownloadStatus(String packageName) {
        // Returns INVALID when no manager exists, that is, before onCreate or after onDestroy.
        return downloadManager != null ? downloadManager.queryByDownloadId(packageName) : DownloadRequest.DownloadState.INVALID;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadManager != null) {
            downloadManager.release();
            // Nulling the static manager makes later status queries return INVALID and lets the
            // next onCreate build a new one.
            downloadManager = null;
        }
    }
}
