package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and saves flags in the app's default preferences.
 */
public class SPHelper {
    private SharedPreferences preferences;

    public SPHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean read(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A key never saved reads as true, the default that the callers give to read.
     */
    public boolean readBoolean(String key) {
        return read(key, true);
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
