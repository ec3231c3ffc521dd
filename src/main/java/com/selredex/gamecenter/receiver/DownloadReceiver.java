/*
 * Reacts to system DownloadManager broadcasts. On completion it looks up the finished download's
 * local file and opens the package installer on it. On a notification click it removes the clicked
 * downloads and shows a cancelled toast. Any exception is printed and swallowed, and the cursor is
 * closed in finally on every path.
 */
package com.selredex.gamecenter.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		//获取下载完成的intent的action
		Cursor cursor = null;
		try {
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				DownloadManager.Query query = new DownloadManager.Query();
				// The id defaults to 0 when the extra is missing; if the query then returns no
				// row, moveToFirst fails and nothing is installed.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				query.setFilterById(id);
				cursor = downloadManager.query(query);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					String path = cursor.getString(columnIndex);
					if (path != null) {
						path = "file://" + path;
						//安装程序
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
						// A receiver's context is not an Activity, so the installer has to be
						// started in a new task.
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				}
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
				long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
				downloadManager.remove(ids);
				Toast.makeText(context, "已取消下载", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//关闭游标
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
