/*
 * Stand-in for Google Play services' maps (a plain stand-in: Play services is a program on the
 * phone, which can't run on this host): the maps of this stand-in need no setting up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }

}
