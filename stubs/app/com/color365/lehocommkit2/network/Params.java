// Stand-in for lehocommkit2's Params: ordered form fields of a request, and how long its reply may
// be reused.
package com.color365.lehocommkit2.network;

import java.util.LinkedHashMap;
import java.util.Map;

public class Params {
    private final Map<String, String> mFields = new LinkedHashMap<>();
    private long mCacheMillis;

    public static Params create() {
        return new Params();
    }

    public Params add(String key, String value) {
        mFields.put(key, value);
        return this;
    }

    public Params cache(long millis) {
        mCacheMillis = millis;
        return this;
    }

    public Map<String, String> getFields() {
        return mFields;
    }

    public long getCacheMillis() {
        return mCacheMillis;
    }
}
