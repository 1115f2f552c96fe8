/*
 * Reads and writes typed values by key in one private SharedPreferences file, so every PrefManager
 * built on any Context of the app sees the same values and helpers share settings and session
 * state through it.
 */
package com.raltavo.moviess.Provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, kept in one SharedPreferences file. Absent values read
 * as "" or 0.
 */
public class PrefManager {

    private static final String PREF_NAME = "moviess_settings";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply() changes the in-memory copy at once and saves to disk in the background, so a
        // read right after a write already sees the new value.
        pref.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return pref.getLong(key, 0L);
    }

    public void setLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        pref.edit().remove(key).apply();
    }
}
