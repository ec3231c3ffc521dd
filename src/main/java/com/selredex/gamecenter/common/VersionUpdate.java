/*
 * Decides, from a server UpdateBean, between updating the app itself and refreshing the bundled
 * yxzx list. getVersionInfo passes straight to getData, which compares the installed versionCode
 * with the bean's. If the app is older and the bean names this package, a dialog offers to
 * download the APK and install it; the dialog is forced when enforce is 1 and otherwise shown at
 * most once per calendar day after a cancel. If the app is current, the version in
 * yxzx/version.txt is compared with innerVersion, and a newer zip is downloaded and unpacked into
 * the update directory.
 */
package com.selredex.gamecenter.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selredex.download.CacheFileManager;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.entity.UpdateBean;
import com.selredex.double_assistant.util.PackageUtils;
import com.selredex.gamecenter.util.ZipUtil;
import com.selredex.gamecenter.view.UpdateCustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * APP升级相关的 部分功能
 */

public class VersionUpdate {
	/**
	 * 单例 相关
	 */
	private static VersionUpdate instance = null;

	private VersionUpdate() {
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads calling at once still share
	 * one object.
	 */
	public static synchronized VersionUpdate getInstance() {
		if (instance == null) {
			instance = new VersionUpdate();
		}
		return instance;
	}

	public void getVersionInfo(final Context context,final UpdateBean result) {
		getData(context,result);
	}

	/**
	 * Shared by both dialog branches and read by the click, cancel and download callbacks when
	 * they run, not captured when the dialog is built.
	 */
	private UpdateCustomDialog customDialog;

	// 跟新进度显示控件
	private ProgressBar updateProgress;

	private void getData(final Context context, final UpdateBean result) {
		// 获取对应的版本信息
		final int currentVersionCode = getPackageInfo(context).versionCode;
		final AQuery aq = new AQuery(context);
		// Only an installed versionCode strictly lower than the bean's starts the self-update, and
		// only when the bean names this package; equal or higher codes go to the inner list check
		// in the else branch.
		if (currentVersionCode < result.versionCode){
			// 获取当前升级的自身 更新
			final String downlodDir = CacheFileManager.getInstance()
					.getDownloadDir();
			// 验证 是否是自身包名
			if (context.getPackageName().equals(result.packageName)) {
				// The APK is saved as the package name plus .apk in the download cache directory.
				final File gameFile = new File(downlodDir, result.packageName
						+ ".apk");
				// 获取此时的日期，用于每天提示一次的判断
				final long currenTime = System.currentTimeMillis();
				Date date = new Date();
				date.setTime(currenTime);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Day key for the optional branch: only the calendar day in the device's default
				// time zone counts, not the hour.
				final String currenTimeStr = simpleDateFormat.format(date);
				// An enforce value of 1 builds a dialog that back and outside touches can't cancel
				// and that sets no negative-button listener; any other value takes the once-a-day
				// branch.
				if (result.enforce == 1) {
					// 强制更新 消息列表
					customDialog = new UpdateCustomDialog(context);
					customDialog.setContext(result.updateMsg);
					customDialog.setCancelable(false);
					customDialog.setCanceledOnTouchOutside(false);
					// 立即更新按钮名字 修改功能
					customDialog.setRightText(R.string.commom_home_update_now);
					customDialog.setTitle("发现新版本V"+result.versionName);
					customDialog
							.setPositiveButtonListener(new UpdateCustomDialog.OnClickListener() {
								@Override
								public void onClick(UpdateCustomDialog dialog) {
									// The bar is made visible and handed to AQuery, which reports
									// the download progress into it.
									updateProgress.setVisibility(View.VISIBLE);
									aq.progress(updateProgress)
											.download(
													result.updateUrl,
													gameFile,
													new AjaxCallback<File>() {
														@Override
														public void callback(
																String url,
																File object,
																AjaxStatus status) {
															// The dialog is dismissed whether or not the
															// download succeeded; installation starts only when
															// AQuery delivered a file.
															super.callback(url,object,status);
															customDialog.dismiss();
															if (object != null){
																PackageUtils.install(context, object.getAbsolutePath());
															}
														}
													});
								}
							});
					customDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {

								}
							});
					customDialog.show();
					// The click listener reads updateProgress when pressed, so it is taken from
					// the dialog here, right after show().
					updateProgress = customDialog.getUpdate_progress();
				} else {
					long lastCancleTime = BidToolsPreference.getUpdateCancleTime(context);
					Date lastdate = new Date();
					lastdate.setTime(lastCancleTime);
					SimpleDateFormat lastDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					// Both times pass through the same yyyy-MM-dd format. A cancel stored earlier
					// on the same day gives an equal string, so no dialog appears; once the day
					// changes the strings differ and the dialog returns.
					String lastTimeStr = lastDateFormat.format(lastdate);
					// 上次和此时的时间 比较
					if (!currenTimeStr.equals(lastTimeStr)) {
						// 此时和保存的时间不一样，允许自动弹出，一天一次
						customDialog = new UpdateCustomDialog(context);
						customDialog.setContext(result.updateMsg);
						customDialog.setRightText(R.string.commom_home_update_now);
						customDialog.setCancelable(true);
						customDialog.setTitle("发现新版本V"+result.versionName);
						customDialog.setCanceledOnTouchOutside(false);
						customDialog
								.setPositiveButtonListener(new UpdateCustomDialog.OnClickListener() {
									@Override
									public void onClick(UpdateCustomDialog dialog) {
										updateProgress.setVisibility(View.VISIBLE);
										aq.progress(updateProgress)
												.download(
														result.updateUrl,
														gameFile,
														new AjaxCallback<File>() {
															@Override
															public void callback(
																	String url,
																	File object,
																	AjaxStatus status) {
																super.callback(url,object,status);
																customDialog.dismiss();
																if (object != null){
																	PackageUtils.install(context, object.getAbsolutePath());
																}
															}
														});
									}
								});
						customDialog
								.setNegativeButtonListener(new UpdateCustomDialog.OnClickListener() {
									@Override
									public void onClick(
											UpdateCustomDialog dialog) {
											// Storing the current time on cancel is what keeps the
											// dialog away for the rest of this day.
											BidToolsPreference.setUpdateCancleTime(context, currenTime);
											customDialog.dismiss();
									}
								});
						customDialog.show();
						updateProgress = customDialog.getUpdate_progress();
					}
				}
			}
		}else{
			try {
				// 判断内层列表版本，较旧时下载新的压缩包并解压到更新目录
				final String updateDir = GameCacheFileManager
						.getInstance().getUpdateDir();
				// The unpacked list is read from updateDir/yxzx, while the zip itself is stored
				// directly in updateDir.
				String yxzxDir = updateDir + File.separator + "yxzx";
				final File innerZipFile = new File(updateDir,
						"yxzx.zip");
				final File innerFile = new File(yxzxDir,
						"version.txt");
				int version;
				// The unpacked version.txt wins when present, and the copy bundled in assets gives
				// the baseline otherwise. Only the first line is parsed as an int; a missing or
				// non-numeric line throws into the outer catch, which skips the update.
				if (innerFile.exists()) {
					FileInputStream in = new FileInputStream(innerFile);
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(in));
					String versionStr = bufferedReader.readLine();
					bufferedReader.close();
					in.close();
					version = Integer.parseInt(versionStr);
				} else {
					InputStream in = context.getAssets().open(
							"yxzx/version.txt");
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(in));
					String versionStr = bufferedReader.readLine();
					bufferedReader.close();
					in.close();
					version = Integer.parseInt(versionStr);
				}
				// Downloads only when the local list is strictly older, e.g. local 3 against
				// innerVersion 4; the zip is then extracted into updateDir.
				if (version < result.innerVersion) {
					aq.download(result.innerUpdateUrl, innerZipFile, new AjaxCallback<File>(){
						@Override
						public void callback(String url, File object, AjaxStatus status) {
							super.callback(url, object, status);
							if (object!=null){
								try {
									ZipUtil.UnZipFolder(object.getAbsolutePath(), updateDir);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * 获取手机包信息
	 */
	public PackageInfo getPackageInfo(Context context) {
		// Returns null when the package manager can't find this app's own package; the exception
		// is only printed.
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}
}
