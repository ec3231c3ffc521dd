/*
 * Comparator for sorting apps into lettered sections, built on each app's sortLetters string, with
 * the "#" group moved to the end.
 */
package com.selredex.double_assistant.common;

import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.util.Comparator;

/**
 * Orders apps by their sortLetters: letters in alphabetical order, "#" after all letters.
 */
public class PinyinComparator implements Comparator<LocalAppInfoBean> {

    private static final String OTHER = "#";

    @Override
    public int compare(LocalAppInfoBean o1, LocalAppInfoBean o2) {
        boolean other1 = OTHER.equals(o1.sortLetters);
        boolean other2 = OTHER.equals(o2.sortLetters);
        if (other1 && other2) {
            return 0;
        }
        if (other1) {
            return 1;
        }
        if (other2) {
            return -1;
        }
        // Plain String order, so case counts: "Z" sorts before "a".
        return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
