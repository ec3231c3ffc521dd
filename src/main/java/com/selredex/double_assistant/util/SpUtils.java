/*
 * Stores and reads typed preference values through one put and one get that choose by runtime
 * type. put picks the editor method from the object's class, and get picks the getter from the
 * default's class. A value must therefore be read with a default of the type it was written as:
 * reading an Integer with a Long default makes SharedPreferences throw ClassCastException.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one SharedPreferences file of their own, so clear() touches nothing else.
 * The type of a value follows the object given to put, or the default value given to get.
 */
public class SpUtils {

    private static final String FILE_NAME = "sp_utils";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long; any other object is stored as its
     * toString().
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            // Other number types, such as Double or Short, match none of these branches and fall
            // to toString, so they come back as Strings.
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            // A null value deletes the key, so a later get returns the default.
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value of the default value's type; the default comes back when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of an unmatched type, reads the key as a String; with a null
        // default, an absent key gives null.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * Removes every value kept here.
     */
    public static void clear(Context context) {
        getSp(context).edit().clear().apply();
    }
}
