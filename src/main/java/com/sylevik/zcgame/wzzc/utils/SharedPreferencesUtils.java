package com.sylevik.zcgame.wzzc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's one private preferences file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "uuuo_box_config";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when the key was never set.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
