/*
 * Holds one process-wide download root and switches it between the app's internal files directory
 * and external storage as media broadcasts arrive. It builds the fixed APPDIR subfolder path under
 * that root. getInstance(Context) creates the singleton and registers the broadcast receiver; the
 * no-argument getInstance() returns null until then, or after stop().
 */
package com.selredex.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 缓存文件管理类,主要负责缓存文件的创建与生命周期的管理.
 * 本类会在第一次使用的时判断sdcard是否挂载，如果sdcard未挂载会自动使用app安装目录作为应用目录,并监听sdcard的状态，
 * 如果sdcard被挂载会自动切换到sdcard的目录上。
 */
public class CacheFileManager {

	// 缓存目录名称
	private final static String APPDIR = "/zensalio/download";

	// 根目录
	private String rootDir;
	// 上下文
	private Context mContext;
	
	private UsbReceiver usbReceiver;

	private String TAG = CacheFileManager.class.getSimpleName();

	private CacheFileManager(Context context) {
		this.mContext = context;
		// The internal directory is set up first, so a folder exists even without external
		// storage; when external storage is mounted, rootDir is replaced and the folder is created
		// there too.
		rootDir = context.getFilesDir().getAbsolutePath();
		initCacheDir();
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			// 如果存在sdcard使用sdcard
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			initCacheDir();
		}
		usbReceiver = new UsbReceiver(context);
	}

	private static CacheFileManager cacheFileManager;

	public static CacheFileManager getInstance(Context context) {
		if (cacheFileManager == null) {
			synchronized (CacheFileManager.class) {
				if (cacheFileManager == null) {
					cacheFileManager = new CacheFileManager(context);
				}
			}
		}
		return cacheFileManager;
	}
	
	public static CacheFileManager getInstance(){
		// Returns null before getInstance(Context) or after stop(), yet AppStatusUtil and
		// PptDownLoadService call methods on the result directly.
		return cacheFileManager;
	}

	// 初始化缓存文件夹
	public void initCacheDir() {
		try {
			String dirs = rootDir + APPDIR;
			File file = new File(dirs);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			Log.e(TAG, "初始化缓存目录出现异常", e);
		}
	}
	
	public String getDownloadDir() {
		// Built from the current rootDir on each call, so it follows later mount and unmount
		// broadcasts.
		return rootDir + APPDIR;
	}
	
	public void stop() {
		if(usbReceiver != null){
			usbReceiver.unregisterReceiver();
			usbReceiver = null;
			// Clearing the singleton lets the next getInstance(Context) build a fresh manager and
			// register a new receiver; a second stop() does nothing.
			cacheFileManager = null;
		}
	}
	
	class UsbReceiver {

		UsbReceiver(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_CHECKING);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry a file: data URI, so the filter needs this scheme to match
			// them.
			filter.addDataScheme("file");
			context.registerReceiver(mReceiver, filter);
		}

		void unregisterReceiver() {
			if (mContext != null) {
				mContext.unregisterReceiver(mReceiver);
			}
		}

		private BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only mount and unmount change rootDir; the other registered actions are only
				// logged.
				if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
					rootDir = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent
						.getAction())) {
					rootDir = mContext.getFilesDir().getAbsolutePath();
				}

				Log.i("usb", "BroadcastReceiver:" + intent.getAction());
			}
		};
	}
}
