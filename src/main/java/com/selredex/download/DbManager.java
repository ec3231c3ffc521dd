/*
 * Keeps a single lazily created DatabaseHelper for the process. initDatabaseHelper must be called
 * before getDatabaseHelper. close() tears down both the helper and the manager singleton, so the
 * next getInstance() returns a new manager that needs initialising again.
 */
package com.selredex.download;

import android.content.Context;

/**
 * 管理DatabaseHelper
 */
public class DbManager {

	private static DbManager cacheDbManager;

	private String dataBaseName;
	

	private DatabaseHelper databaseHelper;

	/**
	 * 获取数据库管理器实例
	 * 
	 * @return
	 */
	public static DbManager getInstance() {
		if (cacheDbManager == null) {
			synchronized (DbManager.class) {
				if (cacheDbManager == null) {
					cacheDbManager = new DbManager();
				}
			}
		}
		return cacheDbManager;
	}

	/**
	 * 初始化DatabaseHelper,第一次调用时需要把databaseHelper实例创建出来
	 * 
	 * @param context
	 */
	public void initDatabaseHelper(Context context,String dataBaseName,int dataBaseVirsion,IBuildDataBase buildDataBase) {
		
		// Only the first call takes effect; later calls with another name, version or strategy are
		// ignored until close().
		if(databaseHelper==null){
			this.dataBaseName = dataBaseName;
			databaseHelper = new DatabaseHelper(context,dataBaseName,dataBaseVirsion,buildDataBase);
		}
		
	}

	/**
	 * 获取数据库的操作类
	 * 
	 * @return
	 */
	public DatabaseHelper getDatabaseHelper() throws NullPointerException {
		if (databaseHelper == null) {
			throw new NullPointerException(
					"databaseHelper变量为空,请先调用initDatabaseHelper方法进行初始化操作");
		}
		return databaseHelper;
	}

	/**
	 * 关闭数据库连接
	 */
	public static void close() {
		if (cacheDbManager != null) {
			if (cacheDbManager.databaseHelper != null) {
				cacheDbManager.databaseHelper.close();
				// Nulling these makes a held reference to the old manager throw from
				// getDatabaseHelper instead of returning the closed helper.
				cacheDbManager.databaseHelper = null;
				cacheDbManager.dataBaseName = null;
			}
			cacheDbManager = null;
		}
	}

	public String getDataBaseName() {
		return dataBaseName;
	}
	
}
