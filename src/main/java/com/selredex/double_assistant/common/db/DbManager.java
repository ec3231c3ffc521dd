/*
 * A single process-wide registry that maps database names to DatabaseHelper instances.
 * initDatabaseHelper must be called for a name before getDatabaseHelper asks for it; otherwise a
 * NullPointerException is thrown.
 */
package com.selredex.double_assistant.common.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DbManager {
    private static DbManager cacheDbManager;
    
    private Map<String,DatabaseHelper> databaseHelpers = new HashMap<>();
    
    public static DbManager getInstance() {
    	// Lazy singleton using double-checked locking on the class object.
    	if (cacheDbManager == null) {
    		synchronized (DbManager.class) {
    			if (cacheDbManager == null) {
    				cacheDbManager = new DbManager();
    			}
			}
		}
    	return cacheDbManager;
    }
    
    public void initDatabaseHelper(Context context,String dataBaseName,int dataBaseVirsion,IBuildDataBase builder){
    	// A second init with a name already registered is ignored, so the first call's context,
    	// version and builder stay in effect.
    	if (!databaseHelpers.containsKey(dataBaseName)) {
			databaseHelpers.put(dataBaseName, new DatabaseHelper(context, dataBaseName, dataBaseVirsion, builder));
		}
    }
    
    public DatabaseHelper getDatabaseHelper(String dataBaseName) throws NullPointerException{
    	if (!databaseHelpers.containsKey(dataBaseName)) {
			throw new NullPointerException("databaseHelper变量为空,请先调用initDatabaseHelper方法进行初始化操作");
		}
    	return databaseHelpers.get(dataBaseName);
    }

}
