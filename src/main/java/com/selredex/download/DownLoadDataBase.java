/*
 * Supplies the table list for the download database; by default this is only AppInfoBean, created
 * when the database is first opened. Upgrade does nothing, so raising VERSION changes no schema.
 */
package com.selredex.download;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selredex.download.entity.AppInfoBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏应用下载的数据库各个表的定义
 */
public class DownLoadDataBase implements IBuildDataBase{

	private static String TAG = DownLoadDataBase.class.getSimpleName();
	
	private List<Class<?>> classTables;
	
	public static String DBNAME = "gameapp";
	
	public static int VERSION = 1;
	
	public DownLoadDataBase(){
		if(classTables==null){
			classTables = new ArrayList<Class<?>>();
		}
		classTables.add(AppInfoBean.class);
	}
	
	/**
	 * The list must not be null, because create iterates it.
	 */
	public DownLoadDataBase(List<Class<?>> tableList){
		classTables = tableList;
	}
	
	@Override
	public void create(SQLiteDatabase database,ConnectionSource connectionSource){
		for(int i=0;i<classTables.size();i++){
			try {
				// createTableIfNotExists makes creation repeatable; a table that fails is printed
				// and the loop goes on to the rest.
				TableUtils.createTableIfNotExists(connectionSource,
						classTables.get(i));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void delete(SQLiteDatabase database,ConnectionSource connectionSource, int oldVersion, int newVersion){
	}
	
}
