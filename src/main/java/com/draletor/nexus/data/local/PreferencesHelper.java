/*
 * Wraps one private SharedPreferences file holding string values. A missing key reads as null, or
 * as the caller's default.
 */
package com.draletor.nexus.data.local;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static final String PREF_FILE_NAME = "nexus_pref_file";

    private final SharedPreferences mPref;

    public PreferencesHelper(Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPref.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    public boolean setString(String key, String value) {
        // commit writes synchronously and returns whether the write reached storage.
        return mPref.edit().putString(key, value).commit();
    }

    public void clear() {
        // The commit result is ignored here, so a failed clear goes unreported.
        mPref.edit().clear().commit();
    }
}
