/*
 * Keeps one static SharedPreferences and its editor, both replaced by each init. Any read or write
 * before the first init throws NullPointerException. putString only stages a value, and nothing is
 * saved until commit.
 */
package com.lanrevan.common.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, in the SharedPreferences file opened by the last init.
 */
public class Prefs {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void init(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The editor is taken once for each init, so values staged but not committed before a
        // later init are lost with the old editor.
        editor = prefs.edit();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
    }

    public static void commit() {
        // commit writes synchronously and its boolean result is dropped.
        editor.commit();
    }
}
