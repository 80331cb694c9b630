/*
 * Stand-in for the commons library's intents helper: opens a web page or the dialer from the given
 * context.
 */
package com.alexvasilkov.android.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Intents {

    private final Context mContext;

    private Intents(Context context) {
        mContext = context;
    }

    public static Intents get(Context context) {
        return new Intents(context);
    }

    public void openWebBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in; nothing is called without the user.
     */
    public void dial(String phone) {
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private void start(Intent intent) {
        // Outside an activity the intent needs a task of its own
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
