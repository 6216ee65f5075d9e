// Stand-in for lehocommkit2's Pref: SharedPreferences by name, the app's default file without one.
package com.color365.lehocommkit2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import com.color365.lehocommkit2.CommKit;

public class Pref {
    private final SharedPreferences mPreferences;

    private Pref(String name) {
        mPreferences = CommKit.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Pref get() {
        return get(CommKit.context().getPackageName() + "_preferences");
    }

    public static Pref get(String name) {
        return new Pref(name);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
