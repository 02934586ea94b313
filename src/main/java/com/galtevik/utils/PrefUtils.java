/*
 * Reads and writes single strings and ints in one private preferences file named by
 * KEY_SP_FILENAME.
 */
package com.galtevik.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(GloblaConstants.KEY_SP_FILENAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes the file before it returns, blocking the calling thread, and its success
        // result is dropped.
        getSp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }
}
