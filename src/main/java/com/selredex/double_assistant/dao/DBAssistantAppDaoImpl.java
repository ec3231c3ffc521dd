/*
 * ORMLite data access for LocalAppInfoBean rows in the "dbApp" database. Every method first calls
 * initDao, which gets the Dao from the helper that DbManager holds under AssitantDataBase.DBNAME,
 * so that helper must be initialized first. Saves are upserts keyed on package name. Every
 * exception is caught inside these methods and never reaches the caller; reads then return null.
 */
package com.selredex.double_assistant.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.selredex.double_assistant.common.db.AssitantDataBase;
import com.selredex.double_assistant.common.db.DbManager;
import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.util.List;

public class DBAssistantAppDaoImpl implements DBAssistantAppDao<LocalAppInfoBean> {

    private String TAG = DBAssistantAppDaoImpl.class.getSimpleName();

    private Dao<LocalAppInfoBean, Integer> dao = null;

    /**
     * Synchronized so concurrent first calls do not race on the field. The Dao is fetched again
     * when it is missing or its connection source is closed. Lookup errors, including DbManager's
     * NullPointerException for an unregistered name, go to the calling method's catch.
     */
    private synchronized void initDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen())
            dao = DbManager.getInstance().getDatabaseHelper(AssitantDataBase.DBNAME).getDao(LocalAppInfoBean.class);
    }


    @Override
    public void saveApps(List<LocalAppInfoBean> appList) {
        // A null list is ignored. Each element goes through saveApp on its own, so each is a
        // separate query followed by a write, and one failure does not stop the rest.
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++)
                saveApp(appList.get(i));
        }
    }

    @Override
    public void saveApp(LocalAppInfoBean localAppInfoBean) {
        try {
            initDao();
            // Upsert by package name. The existing row's id is copied so update targets that row;
            // otherwise a new row is inserted. A failed lookup throws, so nothing is inserted.
            LocalAppInfoBean infoBean = dao.queryBuilder().where().eq(LocalAppInfoBean.PACKAGENAME_FIELD, new SelectArg(localAppInfoBean.packageName)).queryForFirst();
            // Only the first match is used; if several rows share the package name, only that row
            // is updated.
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
        // Stays null when no row matches or any step throws; here exceptions are swallowed without
        // being printed.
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
        // Returns null, not an empty list, when initDao or the query fails; an empty table gives
        // an empty list.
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
            // Removes every row with this package name. Errors are printed.
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
