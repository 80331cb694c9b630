/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a feature layer of a map service, read over the
 * service's REST interface in JSON. It initializes by reading the layer's description (its URL
 * with f=json) for the fields and their coded-value domains; queryFeatures asks the layer's
 * "/query" with the query's where clause and builds the graphics from the features' point
 * geometry and attributes. Both run on one background thread, in turn; the query's answer is
 * called there too.
 */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ArcGISFeatureLayer extends Layer {

	public static class Options {
	}

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ArcGISFeatureLayer");
			thread.setDaemon(true);
			return thread;
		}
	});

	private volatile Field[] mFields;

	public ArcGISFeatureLayer(String url, Options options) {
		super(url);
	}

	public Field[] getFields() {
		return mFields;
	}

	@Override
	protected void initLayer() {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject description = get(getUrl() + "?f=json");
					mFields = parseFields(description.optJSONArray("fields"));
				} catch (Exception e) {
					postStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
					return;
				}
				postStatus(OnStatusChangedListener.STATUS.INITIALIZED);
			}
		});
	}

	public void queryFeatures(final Query query, final CallbackListener<FeatureSet> callback) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				FeatureSet featureSet;
				try {
					String url = getUrl() + "/query?where=" + URLEncoder.encode(query.getWhere(), "UTF-8")
							+ "&outFields=" + URLEncoder.encode("*", "UTF-8")
							+ "&returnGeometry=" + query.isReturnGeometry()
							+ "&f=json";
					featureSet = new FeatureSet(parseGraphics(get(url).optJSONArray("features")));
				} catch (Exception e) {
					callback.onError(e);
					return;
				}
				callback.onCallback(featureSet);
			}
		});
	}

	/**
	 * The REST interface tells an error as an object with "error" in place of the answer.
	 */
	private static JSONObject get(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			JSONObject json = new JSONObject(out.toString("UTF-8"));
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				throw new IOException(error.optString("message") + " (" + error.optInt("code") + ") from " + url);
			}
			return json;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * [{"name", "alias", "type", "domain": {"type": "codedValue", "codedValues": [{"name", "code"}]}}]
	 */
	private static Field[] parseFields(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		Field[] fields = new Field[array.length()];
		for (int i = 0; i < fields.length; i++) {
			JSONObject field = array.getJSONObject(i);
			Domain domain = null;
			JSONObject domainJson = field.optJSONObject("domain");
			if (domainJson != null && "codedValue".equals(domainJson.optString("type"))) {
				Map<String, String> codedValues = new LinkedHashMap<String, String>();
				JSONArray values = domainJson.getJSONArray("codedValues");
				for (int j = 0; j < values.length(); j++) {
					JSONObject value = values.getJSONObject(j);
					codedValues.put(value.get("code").toString(), value.getString("name"));
				}
				domain = new CodedValueDomain(codedValues);
			}
			fields[i] = new Field(field.getString("name"), domain);
		}
		return fields;
	}

	/**
	 * [{"geometry": {"x", "y"}, "attributes": {...}}]; a feature without geometry gets none, and a
	 * null attribute stays null.
	 */
	private static Graphic[] parseGraphics(JSONArray array) throws JSONException {
		if (array == null) {
			return new Graphic[0];
		}
		Graphic[] graphics = new Graphic[array.length()];
		for (int i = 0; i < graphics.length; i++) {
			JSONObject feature = array.getJSONObject(i);

			Point point = null;
			JSONObject geometry = feature.optJSONObject("geometry");
			if (geometry != null) {
				point = new Point(geometry.getDouble("x"), geometry.getDouble("y"));
			}

			Map<String, Object> attributes = new LinkedHashMap<String, Object>();
			JSONObject attributesJson = feature.optJSONObject("attributes");
			if (attributesJson != null) {
				for (Iterator<String> keys = attributesJson.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object value = attributesJson.get(key);
					attributes.put(key, value == JSONObject.NULL ? null : value);
				}
			}

			graphics[i] = new Graphic(point, null, attributes, 0);
		}
		return graphics;
	}

}
