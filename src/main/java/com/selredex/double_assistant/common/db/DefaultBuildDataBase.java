/*
 * A general IBuildDataBase that creates one table for each class in a list that can be replaced.
 * When the list is null, create makes no tables. delete is empty, so a version upgrade changes no
 * tables.
 */
package com.selredex.double_assistant.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class DefaultBuildDataBase implements IBuildDataBase {
	
	private static String TAG = DefaultBuildDataBase.class.getSimpleName();
	/**
	 * Null after the no-argument constructor; setClassTables must be called before the helper's
	 * onCreate runs, or no tables are created.
	 */
	private List<Class<?>> classTables;

	public DefaultBuildDataBase() {
		super();
	}

	public DefaultBuildDataBase(List<Class<?>> classTables) {
		super();
		this.classTables = classTables;
	}

	public List<Class<?>> getClassTables() {
		return classTables;
	}

	public void setClassTables(List<Class<?>> classTables) {
		this.classTables = classTables;
	}

	@Override
	public void create(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		if (classTables != null) {
			for (int i = 0; i < classTables.size(); i++) {
				Class<?> classTable = classTables.get(i);
				// Each class has its own try, so a failure is logged and printed and the later
				// classes are still handled.
				try {
					//创建表
					TableUtils.createTableIfNotExists(connectionSource, classTable);
				} catch (SQLException e) {
					Log.i(TAG, "创建表出现异常");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void delete(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		
	}

}
