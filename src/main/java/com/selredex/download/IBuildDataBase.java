package com.selredex.download;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * 创建或者升级数据库接口
 */
public interface IBuildDataBase{

	/**
	 * 建库建表操作
	 * @param database 数据库对象
	 * @param connectionSource 数据连接资源
	 */
	public void create(SQLiteDatabase database,
			ConnectionSource connectionSource);
	
	/**
	 * 升级数据库操作
	 * @param database 数据库对象
	 * @param connectionSource 数据连接资源
	 */
	public void delete(SQLiteDatabase database,ConnectionSource connectionSource,
			int oldVersion, int newVersion);
}
