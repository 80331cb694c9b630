/*
 * Stand-in for Google Play services (a plain stand-in: Play services is a program on the phone,
 * which can't run on this host): the result code that the availability check answers.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

}
