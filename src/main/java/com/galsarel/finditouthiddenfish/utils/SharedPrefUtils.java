package com.galsarel.finditouthiddenfish.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the best score in SharedPreferences, so it survives a restart of the app; 0 means that no
 * score is stored yet.
 */
public class SharedPrefUtils {

    private static final String PREFS_NAME = "game_prefs";
    private static final String KEY_SCORE = "score";
    private final SharedPreferences preferences;

    public SharedPrefUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getScore() {
        // Returns 0 when nothing is stored, which callers read as no score yet.
        return preferences.getInt(KEY_SCORE, 0);
    }

    public void setScore(int score) {
        // apply writes to disk later but updates memory at once, so getScore right after returns
        // the new value.
        preferences.edit().putInt(KEY_SCORE, score).apply();
    }
}
