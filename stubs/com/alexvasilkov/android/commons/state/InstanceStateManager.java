/*
 * Stand-in for the commons library's state manager: saves the fields of an activity or fragment
 * (and of its superclasses) marked with InstanceState or InstanceStateGson into a Bundle, and
 * sets them back from it. Keys are the declaring class's name and the field's name.
 */
package com.alexvasilkov.android.commons.state;

import android.os.Bundle;
import android.os.Parcelable;

import com.alexvasilkov.android.commons.utils.GsonHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class InstanceStateManager {

    private InstanceStateManager() {
    }

    public static void saveInstanceState(Object obj, Bundle outState) {
        if (outState == null) return;

        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                boolean plain = field.isAnnotationPresent(InstanceState.class);
                boolean gson = field.isAnnotationPresent(InstanceStateGson.class);
                if (!plain && !gson || Modifier.isStatic(field.getModifiers())) continue;

                String key = getKey(clazz, field);
                Object value = getValue(obj, field);

                if (gson) {
                    outState.putString(key, value == null ? null : GsonHelper.toJson(value));
                } else if (value instanceof Parcelable) {
                    outState.putParcelable(key, (Parcelable) value);
                } else if (value == null || value instanceof Serializable) {
                    // Boxed primitives, strings and enums are all Serializable
                    outState.putSerializable(key, (Serializable) value);
                } else {
                    throw new IllegalArgumentException("Field " + key + " can't be kept in a Bundle: "
                            + value.getClass().getName());
                }
            }
        }
    }

    /**
     * Does nothing when there is no saved state. Fields missing from the Bundle keep their values.
     */
    public static void restoreInstanceState(Object obj, Bundle savedState) {
        if (savedState == null) return;

        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                boolean plain = field.isAnnotationPresent(InstanceState.class);
                boolean gson = field.isAnnotationPresent(InstanceStateGson.class);
                if (!plain && !gson || Modifier.isStatic(field.getModifiers())) continue;

                String key = getKey(clazz, field);
                if (!savedState.containsKey(key)) continue;

                Object value;
                if (gson) {
                    String json = savedState.getString(key);
                    value = json == null ? null : GsonHelper.fromJson(json, field.getGenericType());
                } else {
                    value = savedState.get(key);
                }
                setValue(obj, field, value);
            }
        }
    }

    private static String getKey(Class<?> clazz, Field field) {
        return clazz.getName() + "." + field.getName();
    }

    private static Object getValue(Object obj, Field field) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't read field " + field, e);
        }
    }

    private static void setValue(Object obj, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't set field " + field, e);
        }
    }

}
