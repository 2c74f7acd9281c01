/*
 * Stores typed values under string keys in one private preferences file, fetched through
 * ContextUtil.getInstance() on every call. putData chooses the typed setter from the value's
 * runtime class and getData the typed getter from the default's class, so a value must be read
 * back with a default of the type it was written with.
 */
package com.soltelio.faxinshe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Drafts of the order being worked on and small app flags. removeAll() clears only this file;
 * the login lives in UserUtil's own file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "faxinshe_data";

    private static SharedPreferences prefs() {
        return ContextUtil.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is saved as its toString text, so a Double must be read back with a
            // String default. A null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Returns the stored value with the type of the default. */
    public static Object getData(String key, Object defaultValue) {
        SharedPreferences prefs = prefs();
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // Reached for String or null defaults. A default of any other class fails this cast, and a
        // key stored as a number or boolean throws when read as a String.
        return prefs.getString(key, (String) defaultValue);
    }

    public static void removeAll() {
        prefs().edit().clear().apply();
    }
}
