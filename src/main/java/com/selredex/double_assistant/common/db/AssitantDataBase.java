/*
 * Builds the schema of the "dbApp" database at version 1. DatabaseHelper calls its create when
 * SQLite first makes the database file, and create makes one table for each registered entity
 * class. The no-argument constructor registers only LocalAppInfoBean, while the list constructor
 * uses the given list as it is.
 */
package com.selredex.double_assistant.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AssitantDataBase implements IBuildDataBase {

    /**
     * DBAssistantAppDaoImpl uses DBNAME to find its helper in DbManager, so it must match the name
     * given to initDatabaseHelper.
     */
    public static String DBNAME = "dbApp";
    public static int VERSION = 1;

    private List<Class<?>> classTables;

    public AssitantDataBase() {
        if (classTables == null)
            classTables = new ArrayList<>();
        classTables.add(LocalAppInfoBean.class);
    }

    public AssitantDataBase(List<Class<?>> classTables) {
        // The caller's list is kept by reference, not copied.
        this.classTables = classTables;
    }

    @Override
    public void create(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (int i = 0; i < classTables.size(); i++) {
            Class<?> classTable = classTables.get(i);
            // Each class gets its own try, so a failing table is printed and the remaining tables
            // are still created; createTableIfNotExists leaves an existing table untouched.
            try {
                //创建表
                TableUtils.createTableIfNotExists(connectionSource, classTable);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void delete(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
