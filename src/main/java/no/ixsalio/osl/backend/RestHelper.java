/*
 * Builds the query string appended to GET request URLs from name/value pairs.
 */
package no.ixsalio.osl.backend;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class RestHelper {

	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CHARSET = "charset";

	public static String buildUrl(List<NameValuePair> params) {
		String url = null;
		try {
			url = "?";
			for (NameValuePair pair : params) {
				url += pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
				url += "&";
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(RestHelper.class.getSimpleName(), "Java runtime does not support UTF-8(!)");
			return null;
		}
		// Drops the trailing '&', or the lone '?' for an empty list, so two pairs give
		// "?TimeFrom=15&TimeTo=14" and none give an empty string; only values are URL-encoded.
		return url.substring(0, url.length() - 1);
	}

}
