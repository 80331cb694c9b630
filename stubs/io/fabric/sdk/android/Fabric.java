/*
 * Stand-in for the crash reporting framework: starting it with its kits reaches no service and
 * changes nothing in the app.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }

}
