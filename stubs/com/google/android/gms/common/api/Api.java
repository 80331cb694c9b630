/*
 * Stand-in for Google Play services (a plain stand-in: Play services is a program on the phone,
 * which can't run on this host): an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

}
