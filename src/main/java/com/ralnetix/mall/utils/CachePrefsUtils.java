/*
 * Keeps cached values, a comma-joined search history and the startup-guide flag, in a preferences
 * file separate from the account file, so clearing one leaves the other alone. The history is a
 * single string: saveSearchHistory appends to it and getAllSearchHistories splits it back apart.
 */
package com.ralnetix.mall.utils;

import android.content.SharedPreferences;

import com.ralnetix.mall.app.TrtApp;

public class CachePrefsUtils {
    private final static String SP_NAME = "com.ralnetix.cache";

    private final static String KEY_SHOW_STARTUP_GUIDE = "show_startup_guide";
    private final static String KEY_SEARCH_HISTORIES = "search_histories";

    private static SharedPreferences pref;

    private static SharedPreferences pref() {
        if (null == pref) {
            pref = TrtApp.context().getSharedPreferences(SP_NAME, 0);
        }
        return pref;
    }

    public static void saveSearchHistory(String word) {
        // Appends to the end, keeps duplicates and has no length limit: saving "a" then "b" stores
        // "a,b". A word that itself contains a comma comes back as several entries.
        String histories = pref().getString(KEY_SEARCH_HISTORIES, null);
        if (histories != null) {
            histories += "," + word;
        } else {
            histories = word;
        }

        SharedPreferences.Editor editor = pref().edit();
        editor.putString(KEY_SEARCH_HISTORIES, histories);
        editor.apply();
    }

    public static void clearSearchHistories() {
        SharedPreferences.Editor editor = pref().edit();
        // Storing null removes the key, so getAllSearchHistories then returns null.
        editor.putString(KEY_SEARCH_HISTORIES, null);
        editor.apply();
    }

    public static String[] getAllSearchHistories() {
        String histories = pref().getString(KEY_SEARCH_HISTORIES, null);
        String[] result = null;
        if (histories != null) {
            // split drops trailing empty strings, so "a," (left by saving an empty word after "a")
            // yields just ["a"]. Entries come back oldest first, and the method returns null
            // rather than an empty array when nothing is stored.
            result = histories.split(",");
        }
        return result;
    }

    public static void saveShowStartupGuide(boolean showStartupGuide) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putBoolean(KEY_SHOW_STARTUP_GUIDE, showStartupGuide);
        editor.apply();
    }

    public static boolean isShowStartupGuide() {
        // Defaults to true, so the guide shows until saveShowStartupGuide(false) has been stored.
        return pref().getBoolean(KEY_SHOW_STARTUP_GUIDE, true);
    }

    public static void clear() {
        SharedPreferences.Editor editor = pref().edit();
        editor.clear();
        editor.apply();
    }

}
