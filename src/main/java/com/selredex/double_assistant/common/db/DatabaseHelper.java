/*
 * An ORMLite SQLite open helper that hands schema work to a replaceable IBuildDataBase. onCreate
 * calls the builder's create, and onUpgrade calls its delete with the old and new versions. With
 * no builder set, both callbacks do nothing.
 */
package com.selredex.double_assistant.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private IBuildDataBase buildDataBase;
	
	public DatabaseHelper(Context context, String dbName, int version,
			IBuildDataBase buildDataBase) {
		// The cursor factory is null, so default cursors are used. SQLite compares this version
		// with the stored one to choose the callback: for example, stored 1 and passed 2 leads to
		// onUpgrade(1, 2).
		super(context, dbName, null, version);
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
		if (buildDataBase != null)
			buildDataBase.create(database, connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (buildDataBase != null)
			buildDataBase.delete(database, connectionSource, oldVersion, newVersion);
	}
	@Override
	public void close() {
		super.close();
		
	}
}
