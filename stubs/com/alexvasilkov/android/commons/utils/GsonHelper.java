/*
 * Stand-in for the commons library's Gson helper: one shared Gson instance.
 */
package com.alexvasilkov.android.commons.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonHelper {

    private static final Gson GSON = new Gson();

    private GsonHelper() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

}
