/*
 * The same LocalAppInfoBean data access as DBAssistantAppDaoImpl, but bound to the helper that
 * DbManager holds under LocalAppDataBase.DBNAME. Each method calls initDao first, so that name
 * must be initialized before use. Saves are upserts keyed on package name. Failures are caught
 * inside each method, and reads then return null.
 */
package com.selredex.double_assistant.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.selredex.double_assistant.common.db.DbManager;
import com.selredex.double_assistant.common.db.LocalAppDataBase;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.util.List;

public class DBLocalAppDaoImpl implements DBAssistantAppDao<LocalAppInfoBean> {

    private String TAG = DBLocalAppDaoImpl.class.getSimpleName();

    private Dao<LocalAppInfoBean, Integer> dao = null;

    /**
     * Synchronized lazy lookup; it gets the Dao again when the field is null or its connection
     * source has been closed. A name that is not registered makes DbManager throw, which the
     * caller's catch handles.
     */
    private synchronized void initDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen())
            dao = DbManager.getInstance().getDatabaseHelper(LocalAppDataBase.DBNAME).getDao(LocalAppInfoBean.class);
    }


    @Override
    public void saveApps(List<LocalAppInfoBean> appList) {
        // Null input is skipped. Elements are saved one by one through saveApp, each with its own
        // lookup and write, so one bad element does not stop the others.
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++)
                saveApp(appList.get(i));
        }
    }

    @Override
    public void saveApp(LocalAppInfoBean localAppInfoBean) {
        try {
            initDao();
            // Keyed on packageName: an existing row's id is reused for update, otherwise create
            // inserts a new row. A failed lookup throws, so nothing is inserted.
            LocalAppInfoBean infoBean = dao.queryBuilder().where().eq(LocalAppInfoBean.PACKAGENAME_FIELD, new SelectArg(localAppInfoBean.packageName)).queryForFirst();
            // Only the first matching row is considered; other rows with the same package name are
            // left unchanged.
            if (infoBean != null) {
                localAppInfoBean.id = infoBean.id;
                dao.update(localAppInfoBean);
            } else {
                dao.create(localAppInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LocalAppInfoBean getAppByPackageName(String packageName) {
        // Null is returned both when nothing matches and when an exception occurs; this catch does
        // not print the error.
        LocalAppInfoBean infoBean = null;
        try {
            initDao();
            QueryBuilder<LocalAppInfoBean, Integer> queryBuilder = dao.queryBuilder();
            Where<LocalAppInfoBean, Integer> where = queryBuilder.where();
            where.eq(LocalAppInfoBean.PACKAGENAME_FIELD, packageName);
            queryBuilder.setWhere(where);
            infoBean = queryBuilder.queryForFirst();
        } catch (Exception e) {
        }
        return infoBean;
    }

    @Override
    public List<LocalAppInfoBean> getAllApp() {
        // A failure gives null, while an empty table gives an empty list.
        List<LocalAppInfoBean> infoBeans = null;
        try {
            initDao();
            QueryBuilder<LocalAppInfoBean, Integer> queryBuilder = dao.queryBuilder();
            infoBeans = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoBeans;
    }

    @Override
    public void deleteAppByPackageName(String packageName) {
        try {
            initDao();
            DeleteBuilder<LocalAppInfoBean, Integer> deleteBuilder = dao.deleteBuilder();
            Where<LocalAppInfoBean, Integer> where = deleteBuilder.where();
            where.eq(LocalAppInfoBean.PACKAGENAME_FIELD, packageName);
            deleteBuilder.setWhere(where);
            // Deletes all rows matching the package name. Exceptions are printed.
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
