/*
 * Each put opens its own editor and applies it, which updates the in-memory values at once and
 * writes the file in the background. Every instance opens ads_prefs, so all of them share the same
 * keys.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings and ints on one preferences file: "" and 0 when unset.
 */
public class PreferenceStore {

    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
