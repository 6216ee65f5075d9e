// Stand-in for lehocommkit2's GsonComponent: one shared Gson.
package com.color365.lehocommkit2.component;

import com.google.gson.Gson;
import java.lang.reflect.Type;

public class GsonComponent {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
