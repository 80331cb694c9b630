/*
 * Stand-in for Google Play services' maps (a plain stand-in: Play services is a program on the
 * phone, which can't run on this host): a point on the earth in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
