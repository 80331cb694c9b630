/*
 * Stand-in for Google Play services (a plain stand-in: Play services is a program on the phone,
 * which can't run on this host): the listener that the fused location hands its updates to.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);

}
