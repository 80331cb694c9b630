/*
 * Fetches the shop list over HTTPS for a given language and turns the JSON into MapShop domain
 * objects. getShops builds the URL, sets 40-second timeouts and a Basic auth header, then process
 * reads the response with a shared Jackson mapper into JsonMapShopList, whose convert produces the
 * MapShop array. The mapper is set up once in a static block and reused by every call.
 */
package no.ixsalio.osl.map.logic;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;

import no.ixsalio.osl.map.domain.MapShop;
import no.ixsalio.osl.map.logic.json.JsonMapShopList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import no.ixsalio.osl.ws.ServerSetting;

public class MapModuleWebService {

    private static final String TAG = "OslModule.HTTP";

    /**
     * Milliseconds, so 40 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 40000;

    private static final String SHOP_USERNAME = "osl";
    private static final String SHOP_PASSWORD = "<password>";
    private static final String SHOP_URL = "https://services.airport.example/airportservice-1.0/service/shop/json/%s/osl";
    /**
     * Prefix that ConvertUtils.fixImgUrl adds to relative logo and product image paths.
     */
    public static final String SHOP_IMAGES_BASE = ServerSetting.url("http://www.airport.example");

    private static ObjectMapper sJackson;

    static {
        sJackson = new ObjectMapper();
        // Unknown JSON properties are ignored, and visibility ANY lets Jackson fill private fields
        // and use non-public constructors, as the Json* classes need since they have no setters.
        sJackson.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        sJackson.setVisibilityChecker(sJackson
                .getDeserializationConfig().getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withCreatorVisibility(JsonAutoDetect.Visibility.ANY));
    }

    public static MapShop[] getShops(String lang) throws IOException, ParseException {
        // For lang "en" the template gives a URL ending in "/shop/json/en/osl", and the result
        // then goes through ServerSetting.url before use.
        String urls = String.format(SHOP_URL, lang);
        URL url = new URL(ServerSetting.url(urls));
        HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
        cnn.setConnectTimeout(DEFAULT_TIMEOUT);
        cnn.setReadTimeout(DEFAULT_TIMEOUT);
        setBasicAuth(cnn, SHOP_USERNAME, SHOP_PASSWORD);

        return process(cnn, JsonMapShopList.class).convert();
    }

    /**
     * HttpURLConnection.getInputStream already throws for 4xx and 5xx statuses, so checkResponse
     * mostly catches other non-2xx codes such as 3xx. The stream is closed in finally whether
     * parsing succeeds or fails.
     */
    private static <T> T process(HttpURLConnection connection, Class<T> clazz) throws IOException {
        InputStream in = null;
        try {
            in = connection.getInputStream();
            checkResponse(connection.getResponseCode());
            return sJackson.readValue(in, clazz);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private static void checkResponse(int httpCode) throws IOException {
        // Integer division keeps only the first digit: 204 / 100 = 2 passes, while 304 / 100 = 3
        // throws.
        if (httpCode / 100 != 2) {
            throw new IOException("Error http response code: " + httpCode);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int nRead;
        while ((nRead = in.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        buffer.flush();
        return new String(buffer.toByteArray(), "UTF-8");
    }

    private static void setBasicAuth(URLConnection connection, String username, String password) throws IOException {
        String authString = username + ":" + password;
        // NO_WRAP keeps the Base64 output free of line breaks, because a newline inside a header
        // value would break the request.
        String authEncBytes = new String(Base64.encode(authString.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        connection.setRequestProperty("Authorization", "Basic " + authEncBytes);
    }
}
