/*
 * Keeps string values by key in one private SharedPreferences file, reached through GameApp's
 * instance, so it works only after GameApp.onCreate.
 */
package com.telralor.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text values kept across starts of the app.
 */
public class LocalStore {

    private static SharedPreferences prefs() {
        return GameApp.getInstance().getSharedPreferences("local_store", Context.MODE_PRIVATE);
    }

    /**
     * The value, or null when none is kept.
     */
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void put(String key, String value) {
        // apply writes to disk later, but a get right after this already sees the new value in
        // memory.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
