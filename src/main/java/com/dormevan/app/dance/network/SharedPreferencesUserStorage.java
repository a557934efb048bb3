/*
 * Stores session strings for UserStorage in a private SharedPreferences file named user_session.
 * Writes use apply(), which updates memory at once and writes to disk in the background, so a
 * following get sees the new value.
 */
package com.dormevan.app.dance.network;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUserStorage implements UserStorage {
    private static final String PREF_NAME = "user_session";
    private final SharedPreferences prefs;

    public SharedPreferencesUserStorage(Context context) {
        // Using the application context keeps the stored preferences from holding on to an
        // Activity.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void clear() {
        // Removes every key in this file only, leaving other preference files untouched.
        prefs.edit().clear().apply();
    }
}
