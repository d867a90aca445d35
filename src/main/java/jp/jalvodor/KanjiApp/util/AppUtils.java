/*
 * Thin readers and writers for int and String values in the app's default SharedPreferences; each
 * call fetches the preferences for the given context.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 共通処理(プリファレンスの読み書き)
 */
public class AppUtils {

    public static int getPrefInt(String key, int defValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setPrefInt(String key, int value, Context context) {
        // apply writes to disk in the background, but the new value is visible to the next get
        // call at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getPrefString(String key, String defValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setPrefString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
