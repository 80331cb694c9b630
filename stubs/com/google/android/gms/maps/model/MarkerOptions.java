/*
 * Stand-in for Google Play services' maps (a plain stand-in: Play services is a program on the
 * phone, which can't run on this host): a marker's position and title, as a GoogleMap keeps it.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

}
