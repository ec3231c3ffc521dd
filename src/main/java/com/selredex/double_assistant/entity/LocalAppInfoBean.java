package com.selredex.double_assistant.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "local_app_info")
public class LocalAppInfoBean implements Serializable{
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String iconPath;
	@DatabaseField
	public String name; // 名称
	@DatabaseField
	public String packageName; // 包名
	@DatabaseField
	public String sortLetters;  //显示数据拼音的首字母
	@DatabaseField
	public int versionCode;  // 版本号
	@DatabaseField
	public String versionName;  // 版本名称
	@DatabaseField
	public long size;   // 大小
	@DatabaseField
	public boolean isSystem; // 是否系统应用
	@DatabaseField
	public boolean isInstallSD; // 是否安装在SD卡
	@DatabaseField
	public boolean isDBInstalled; // 是否已经安装到宝箱
	/**
	 * Matches the packageName column name, which ORMLite takes from the field name by default.
	 */
	public final static String PACKAGENAME_FIELD = "packageName";
}
