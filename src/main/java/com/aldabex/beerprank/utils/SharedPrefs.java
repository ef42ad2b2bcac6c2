package com.aldabex.beerprank.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Boolean settings on the app's default preferences. A key that was never set reads as false.
 */
public class SharedPrefs {

    private SharedPreferences preferences;

    public SharedPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
