/*
 * Prepares one app for adding to the app cache and hands the work to CallDexCode. When the start
 * flag is set, the stored bean is replaced by a fresh lookup by package name. Its package info is
 * then fetched, and a PackageInstallFinished callback carrying the bean and the flag receives the
 * result.
 */
package com.selredex.double_assistant.assistant.runnable;

import android.content.pm.PackageInfo;

import com.selredex.double_assistant.assistant.fragment.HomeFragment;
import com.selredex.double_assistant.biz.AppProvider;
import com.selredex.double_assistant.biz.CallDexCode;
import com.selredex.double_assistant.biz.PackageInstallFinished;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

/**
 * 加载应用 
 */
public class AddDBAppTask implements Runnable {

	private LocalAppInfoBean bean;
	
	private boolean isStart;
	
	private HomeFragment fragment;

	public AddDBAppTask(LocalAppInfoBean bean, boolean isStart, HomeFragment fragment) {
		this.bean = bean;
		this.isStart = isStart;
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (isStart) {
			// 按包名重新查询应用信息实体
			bean = AppProvider.getAppByPackageName(fragment.getActivity(), bean.packageName);
		}
		// No bean (not installed, a system app or this app): no package info, so the install fails.
		PackageInfo pkg = bean == null ? null : AppProvider.getPackageInfo(fragment.getActivity(), bean.packageName);
		// The callback is given the bean after any re-query, not necessarily the one passed to the
		// constructor.
		PackageInstallFinished callBack = new PackageInstallFinished(fragment);
		callBack.setBean(bean);
		callBack.setStart(isStart);
		CallDexCode.addAppCache(pkg, fragment.getActivity(), callBack);
	}

}
