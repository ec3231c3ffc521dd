/*
 * Handles two DownloadManager broadcasts. When a download completes, it looks up that download's
 * local file and opens it with the APK install viewer. When a download notification is clicked, it
 * removes the clicked downloads and shows a short toast. Any exception is printed and the
 * broadcast ends normally.
 */
package com.selredex.double_assistant.receiver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class DownloadReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onReceive(Context ctx, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                DownloadManager.Query query = new DownloadManager.Query();
                // Defaults to 0 when the id extra is missing.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                query.setFilterById(downloadId);//筛选下载任务，传入任务ID，可变参数
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    if (filename != null) {
                        // The stored value is a plain file path, so the file scheme is prefixed to
                        // make a URI the install intent can resolve.
                        filename = "file://" + filename;
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.parse(filename),
                                "application/vnd.android.package-archive");
                        // Needed because the Activity is started from a receiver's Context rather
                        // than from an Activity.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(install);
                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED
                    .equals(intent.getAction())) {
                long[] ids = intent
                        .getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // remove cancels any download with these ids that is still running and deletes its
                // file and record.
                downloadManager.remove(ids);
                Toast.makeText(ctx, "已取消下载", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path; exceptions above are printed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
