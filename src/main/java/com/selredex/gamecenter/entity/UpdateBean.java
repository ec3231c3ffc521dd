/*
 * Carries server update data: VersionUpdate compares versionCode and innerVersion with local
 * values and uses the URLs, message and enforce flag.
 */
package com.selredex.gamecenter.entity;

/**
 * 版本强制或者非强制更新使用实体类
 *
 */
public class UpdateBean {
	public String packageName;// 包名
	public int innerVersion;// 列表版本
	public String innerUpdateUrl;// 列表url
	public int versionCode;// 版本号-升级android自身使用
	public String versionName;// 版本号名字
	public int enforce;// 是否强制更新
	public String updateMsg;// 更新提示信息
	public String updateUrl;// 更新地址
	public int innerUpdate;//是否是内层列表的升级
}
