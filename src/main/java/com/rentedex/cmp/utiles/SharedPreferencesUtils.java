/*
 * Wraps one private SharedPreferences file, chosen at construction and defaulting to
 * cmp_preferences, with typed pairs of get and put methods.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写封装；不指定文件名时使用默认文件。
 */
public class SharedPreferencesUtils {

    private static final String C_sDefaultName = "cmp_preferences";

    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        this(context, C_sDefaultName);
    }

    public SharedPreferencesUtils(Context context, String name) {
        // MODE_PRIVATE limits the file to this app. The same name always opens the same file,
        // which is shared by every instance using that name.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putStringValue(String key, String value) {
        // apply updates memory at once and writes to disk asynchronously, so an immediate read
        // sees the new value even if the disk write lags.
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        // getInt throws ClassCastException if the key holds another type, e.g. a value written by
        // putLongValue.
        return preferences.getInt(key, defValue);
    }

    public void putLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
