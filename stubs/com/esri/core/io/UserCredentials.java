/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): an account on a map service's token service, keeping
 * what it is given.
 */
package com.esri.core.io;

public class UserCredentials {

	private String mTokenServiceUrl;
	private String mUserName;
	private String mPassword;

	public void setTokenServiceUrl(String tokenServiceUrl) {
		mTokenServiceUrl = tokenServiceUrl;
	}

	public void setUserAccount(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}

}
