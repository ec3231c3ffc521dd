/*
 * A generic data access contract for app records, with single-record lookup and deletion keyed by
 * package name.
 */
package com.selredex.double_assistant.dao;

import java.util.List;

public interface DBAssistantAppDao<T> {

    void saveApps(List<T> appList);

    void saveApp(T t);

    T getAppByPackageName(String packageName);

    List<T> getAllApp();

    void deleteAppByPackageName(String packageName);


}
