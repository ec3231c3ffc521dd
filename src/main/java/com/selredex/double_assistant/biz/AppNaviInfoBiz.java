/*
 * Contract for navigation tabs: a list of entries built locally, plus an asynchronous fetch of the
 * server's navigation data.
 */
package com.selredex.double_assistant.biz;

import com.androidquery.callback.AjaxCallback;
import com.selredex.double_assistant.entity.AppNaviInfo;

import java.util.List;

/**
* 
* Description: 读取本地资源文件，导航栏目接口
 */

public interface AppNaviInfoBiz {
	
	public List<AppNaviInfo> loadNativeData(boolean currIsWebTab );
	
	public void getNetNaviInfo(AjaxCallback callback);
}
