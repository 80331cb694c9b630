package no.ixsalio.osl.ws;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named request values, kept in the order they were put, sent either as a JSON object or as a
 * query string.
 */
public class RequestParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String name, String value) {
		mParams.put(name, value);
	}

	/**
	 * {"name":"value",...}
	 */
	public String asJson() {
		return new Gson().toJson(mParams);
	}

	/**
	 * "?name=value&..." with the values URL-encoded, or "" when there are none.
	 */
	public String asGetParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			sb.append(sb.length() == 0 ? '?' : '&');
			sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
