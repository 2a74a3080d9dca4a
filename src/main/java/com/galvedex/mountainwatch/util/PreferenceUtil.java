/*
 * Wraps one private SharedPreferences file with typed getters and putters, so every instance,
 * however made, reads and writes the same values.
 */
package com.galvedex.mountainwatch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, all in one SharedPreferences file. Keys in use: use_location_info,
 * core_position, temp_display, location_trace and weather_url.
 */
public class PreferenceUtil {
    /**
     * All instances open this same file; renaming it loses the stored settings.
     */
    private static final String PREF_NAME = "mountain_watch";

    private final SharedPreferences mPref;

    public PreferenceUtil(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default comes back only when the key is absent; a key stored with another type makes
     * SharedPreferences throw.
     */
    public boolean getValue(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    /**
     * apply updates memory at once and writes to disk later, so a new instance reads the value
     * right away.
     */
    public void put(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }
}
