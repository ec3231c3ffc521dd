/*
 * Adapts ORMLite's SQLite open helper so that schema creation and upgrade are handed to an
 * IBuildDataBase strategy, which the setter can swap. With no strategy set, creation and upgrade
 * do nothing.
 */
package com.selredex.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * 创建数据库 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {    

	/** 建库表接口 */
	private IBuildDataBase buildDataBase;
	
	public DatabaseHelper(Context context, String databaseName, int databaseVersion,
			IBuildDataBase buildDataBase){
		// The null argument means no custom cursor factory is used.
		super(context,databaseName, null, databaseVersion);
		this.buildDataBase = buildDataBase;
	}
	
	public IBuildDataBase getBuildDataBase() {
		return buildDataBase;
	}

	public void setBuildDataBase(IBuildDataBase buildDataBase) {
		this.buildDataBase = buildDataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		if(buildDataBase!=null){
			buildDataBase.create(database, connectionSource);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		if(buildDataBase!=null){
			// Upgrade is routed to the strategy's delete method together with both version
			// numbers.
			buildDataBase.delete(database, connectionSource, oldVersion, newVersion);
		}
	}

	@Override
	public void close() {
		super.close();
	}
}
