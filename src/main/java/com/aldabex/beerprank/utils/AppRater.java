package com.aldabex.beerprank.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts launches in the "apprater" preferences and asks for a review once enough have passed,
 * unless the user has already been through the review ("dontshowagain").
 */
public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    private static SharedPreferences prefs;

    public interface EditorCallback {
        void onEditorReady(SharedPreferences.Editor editor);
    }

    public static void trackLaunch(Context context) {
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            prefs.edit().putLong("launch_count", prefs.getLong("launch_count", 0) + 1).apply();
        }
    }

    /**
     * Hands the file's editor to the callback when a review is due, so that the caller can record
     * how the review went.
     */
    public void setEditorCallback(EditorCallback callback) {
        if (prefs != null && !prefs.getBoolean("dontshowagain", false)
                && prefs.getLong("launch_count", 0) >= LAUNCHES_UNTIL_PROMPT) {
            callback.onEditorReady(prefs.edit());
        }
    }
}
