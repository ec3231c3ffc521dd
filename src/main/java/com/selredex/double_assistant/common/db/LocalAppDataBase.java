/*
 * Registers the tables of the localApp database with the shared helper through IBuildDataBase.
 * create makes one table per registered entity class, currently just LocalAppInfoBean. Adding an
 * entity means adding its class to classTables and raising VERSION.
 */
package com.selredex.double_assistant.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table builder for the "localApp" database, the cache of the device's installed apps that
 * DBLocalAppDaoImpl reads. It registers only LocalAppInfoBean.
 */
public class LocalAppDataBase implements IBuildDataBase {

    public static String DBNAME = "localApp";
    public static int VERSION = 1;

    /**
     * Each class here becomes one table when the database is created.
     */
    private List<Class<?>> classTables;

    public LocalAppDataBase() {
        classTables = new ArrayList<>();
        classTables.add(LocalAppInfoBean.class);
    }

    @Override
    public void create(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (int i = 0; i < classTables.size(); i++) {
            try {
                //创建表
                TableUtils.createTableIfNotExists(connectionSource, classTables.get(i));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void delete(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
