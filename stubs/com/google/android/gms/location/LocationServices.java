/*
 * Stand-in for Google Play services (a plain stand-in: Play services is a program on the phone,
 * which can't run on this host): the location API and its fused location, which rests on the
 * platform's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

}
