/*
 * Stand-in for the commons library's view helpers: finding views with the cast done by the
 * caller's type, and inflating layouts.
 */
package com.alexvasilkov.android.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Views {

    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Inflates without a parent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(Context context, int layoutId) {
        return (T) LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Inflates with the parent's layout params, without attaching to it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(ViewGroup parent, int layoutId) {
        return (T) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

}
