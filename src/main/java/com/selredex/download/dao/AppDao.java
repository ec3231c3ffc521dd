package com.selredex.download.dao;

import java.util.List;

/**
 * Storage contract for app records, where the package name identifies a single record and status
 * arguments take the app status codes.
 */
public interface AppDao<T> {
    /**
     * 批量保存App应用列表对象
     * @param appList
     */
    void saveApps(List<T> appList);

    /**
     * 根据包名获取App应用
     * @return
     */
    T getAppByPackageName(String packageName);

    /**
     * 查询全部
     * @return
     */
    List<T> getAllApp();

    /**
     * 根据状态获取app应用
     * @param status
     * @return
     */
    List<T> getAppByStatus(int status);

    /**
     * 根据状态获取app应用数量
     * @param status
     * @return
     */
    int getAppNumByStatus(int status);

    /**
     * 保存App应用
     * @param app
     */
    void saveApp(T app);

    /**
     * 根据包名删除App应用
     * @param packageName app包名
     */
    void deleteAppByPackageName(String packageName);
}
