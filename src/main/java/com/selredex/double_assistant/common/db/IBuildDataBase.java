/*
 * The contract DatabaseHelper uses for schema work: create runs when the database file is first
 * created, and delete runs on a version upgrade with the old and new version numbers.
 */
package com.selredex.double_assistant.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public interface IBuildDataBase {
	/**
	 * { 用于在数据库中创建相应的表 }  
	 *
	 * @param database
	 * @param connectionSource
	 */
	public void create(SQLiteDatabase database, ConnectionSource connectionSource);
	
	public void delete(SQLiteDatabase database, ConnectionSource connectionSource,int oldVersion, int newVersion);
}
