/*
 * Stores and reads AppInfoBean rows through an ORMLite Dao, with the app package name as the key
 * for single-row reads, upserts and deletes. Every public method except saveApps calls initDao
 * first so the shared dao field is ready. saveApps reaches it through saveApp. Each method catches
 * and logs its own exceptions, so callers get null, 0 or no effect instead of an exception.
 * saveApps and saveApp build on getAppByPackageName to choose between update and insert.
 */
package com.selredex.download.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.selredex.download.DbManager;
import com.selredex.download.entity.AppInfoBean;

import java.util.List;

public class AppDaoImpl implements AppDao<AppInfoBean> {
    private String TAG = AppDaoImpl.class.getSimpleName();

    /**
     * Shared by all methods and filled lazily by initDao, not at construction.
     */
    private Dao<AppInfoBean, Integer> dao = null;

    /**
     * Synchronized so concurrent callers do not both replace dao; it is fetched again from the
     * database helper whenever its connection source reports closed.
     */
    private synchronized void initDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen()) {
            dao = DbManager.getInstance().getDatabaseHelper().getDao(AppInfoBean.class);
        }
    }

    /**
     * 批量保存App应用列表对象
     *
     * @param appList
     */
    @Override
    public void saveApps(List<AppInfoBean> appList) {
        // A null list is ignored. Each element is saved on its own, and saveApp catches its own
        // failures, so one bad element is logged and the rest are still saved.
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                saveApp(appList.get(i));
            }
        }
    }

    /**
     * 根据包名获取App应用
     *
     * @return
     */
    @Override
    public AppInfoBean getAppByPackageName(String packageName) {
        AppInfoBean infoBean = null;
        try {
            initDao();
            QueryBuilder<AppInfoBean, Integer> queryBuilder = dao.queryBuilder();
            Where<AppInfoBean, Integer> where = queryBuilder.where();
            where.eq(AppInfoBean.PACKAGENAME_FIELD, packageName);
            queryBuilder.setWhere(where);
            // queryForFirst returns null when no row matches, and the catch also leaves null, so a
            // missing package and a failed query look the same to callers.
            infoBean = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "根据包名查询app应用出现异常");
        }
        return infoBean;
    }

    /**
     * 查询全部
     *
     * @return
     */
    @Override
    public List<AppInfoBean> getAllApp() {
        // Stays null, not an empty list, if the query throws; getAppByStatus below behaves the
        // same way.
        List<AppInfoBean> infoBeans = null;
        try {
            initDao();
            QueryBuilder<AppInfoBean, Integer> queryBuilder = dao.queryBuilder();
            infoBeans = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "根据包名查询app应用出现异常");
        }
        return infoBeans;
    }

    /**
     * 根据状态获取app应用
     *
     * @param status
     * @return
     */
    @Override
    public List<AppInfoBean> getAppByStatus(int status) {
        List<AppInfoBean> infoBeans = null;
        try {
            initDao();
            QueryBuilder<AppInfoBean, Integer> queryBuilder = dao.queryBuilder();
            Where<AppInfoBean, Integer> where = queryBuilder.where();
            where.eq(AppInfoBean.APP_STATUS_FIELD, status);
            queryBuilder.setWhere(where);
            infoBeans = queryBuilder.query();
        } catch (Exception e) {
            Log.e(TAG, "根据status获取app应用出现异常");
        }
        return infoBeans;
    }

    /**
     * 根据状态获取app应用数量
     *
     * @param status
     * @return
     */
    @Override
    public int getAppNumByStatus(int status) {
        int num = 0;
        try {
            initDao();
            QueryBuilder<AppInfoBean, Integer> queryBuilder = dao.queryBuilder();
            Where<AppInfoBean, Integer> where = queryBuilder.where();
            where.eq(AppInfoBean.APP_STATUS_FIELD, status);
            queryBuilder.setWhere(where);
            // countOf returns a long; the cast to int truncates any count above Integer.MAX_VALUE.
            num = (int) queryBuilder.countOf();
        } catch (Exception e) {
            Log.e(TAG, "根据tag获取app应用出现异常");
        }
        return num;
    }

    /**
     * 保存App应用
     *
     * @param app
     */
    @Override
    public void saveApp(AppInfoBean app) {
        try {
            initDao();
            // Upsert by package name: an existing row lends its generated id so update targets
            // that row, otherwise create inserts a new row and the database assigns the id. A null
            // app throws inside the try and is only logged.
            AppInfoBean infoBean = getAppByPackageName(app.appPackageName);
            if (infoBean != null) {
                app.id = infoBean.id;
                dao.update(app);
            } else {
                dao.create(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "保存app应用出现异常");
        }
    }

    /**
     * 根据包名删除App应用
     *
     * @param packageName app包名
     */
    @Override
    public void deleteAppByPackageName(String packageName) {
        try {
            initDao();
            DeleteBuilder<AppInfoBean, Integer> deleteBuilder = dao.deleteBuilder();
            Where<AppInfoBean, Integer> where = deleteBuilder.where();
            where.eq(AppInfoBean.PACKAGENAME_FIELD, packageName);
            deleteBuilder.setWhere(where);
            // Deletes every row with that package name, which the unique column limits to at most
            // one; no match is not an error.
            deleteBuilder.delete();
        } catch (Exception e) {
            Log.e(TAG, "删除数据出现异常");
        }
    }
}
