/*
 * Looks up a package name in a list of app entries and returns its position, so a caller can test
 * membership and also reach the matching element.
 */
package com.selredex.double_assistant.util;

import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.download.entity.AppInfoBean;

import java.util.List;

public class ArrayUtils {

    /**
     * Index of the first element with the given package name, or -1. Elements are
     * LocalAppInfoBean (matched on packageName) or AppInfoBean (matched on appPackageName); one
     * method serves both, since overloads on List<LocalAppInfoBean> and List<AppInfoBean> would
     * have the same erasure.
     */
    public static int isContains(List<?> list, String packageName) {
        if (list == null || packageName == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            String name = null;
            if (item instanceof LocalAppInfoBean) {
                name = ((LocalAppInfoBean) item).packageName;
            } else if (item instanceof AppInfoBean) {
                name = ((AppInfoBean) item).appPackageName;
            }
            // Elements of any other type, and null elements, leave name null;
            // packageName.equals(null) is false, so they are skipped and never matched.
            if (packageName.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
