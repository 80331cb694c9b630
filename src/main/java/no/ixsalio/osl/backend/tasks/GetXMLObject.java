/*
 * Downloads an XML document over HTTP and hands it to the SAX parser supplied at construction.
 * doTheTask takes the first string parameter as the path, and getXMLData resolves it through
 * ServerSetting.url, requests it with fixed timeouts and credentials, then parses the body.
 * Depending on the inherited useList flag it stores either the parser's list in itemList or its
 * single object in item, and passes that to a makeAddition hook. The returned status is 0 only
 * when the parser produced something, and -1 on transport errors or a non-200 response.
 */
package no.ixsalio.osl.backend.tasks;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.parsers.AbstractParser;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

/**
 * Base class for all backgrounds (AsyncTask) task fro fetching data for Flights, Airports, Airlines names, etc.
 *
 * @param <Receiver> The class that represents the object to fetch from xml
 */
public class GetXMLObject<Receiver> extends AbstractUpdateTask<Receiver, String> {
    private static final String TAG = "GetXMLObject";
    /**
     * Serves as the SAX content handler and is then asked for the parsed list or object, so it
     * must collect its results while parsing.
     */
    private AbstractParser<Receiver> parser;

    /**
     * Both timeouts are in milliseconds: 5 seconds to connect, and 5 seconds of silence while
     * reading, before the request fails with an I/O error.
     */
    private static final int TIMEOUT_CONNECTION = 5000;
    private static final int TIMEOUT_SOCKET = 5000;


    /**
     * @param parser   The handler that parses xml
     * @param taskFace Task updater with @Receiver  object
     */
    public GetXMLObject(AbstractParser<Receiver> parser, TaskUpdateInterface<Receiver> taskFace) {
        super(taskFace);
        this.parser = parser;
    }

    @Override
    protected Integer doTheTask(String... params) {
        // Only the first parameter is read; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return getXMLData(params[0]);
    }

    /**
     * Fetch data from web
     *
     * @param urlString xml url
     * @return 0 - OK, -1 - some error
     */
    protected int getXMLData(String urlString) {
        HttpGet get = new HttpGet(ServerSetting.url(urlString));
        HttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        // A new client is built for every call, which is why the outer finally shuts its
        // connection manager down.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

        Log.d(TAG, "requesting data from  url = " + urlString);
        InputStream is = null;
        try {
            // These credentials are offered only to the given host on port 443, under any
            // authentication scheme, when that host asks for them.
            httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope("webservices.example", 443, AuthScope.ANY_SCHEME),
                    new UsernamePasswordCredentials("<username>", "<password>"));
            HttpResponse response = httpClient.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any final status other than 200 ends the call with -1 before the body is read or
            // counted.
            if (statusCode != 200) {
                Log.e(TAG, "Error " + statusCode + " while retrieving dat from " + urlString);
                return -1;
            }
            TrafficCounter.add("GetXmlObject", response);
            HttpEntity ent = response.getEntity();
            // With no body, the current result is returned unchanged and neither hook runs.
            if (ent == null)
                return this.result;

            try {
                is = ent.getContent();
                /** Get a SAXParser from the SAXPArserFactory. */
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                /** Get the XMLReader of the SAXParser we created. */
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities from the downloaded xml
                try {
                    // If the reader does not support these features, the exception is ignored and
                    // parsing goes on with the reader's defaults.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                }
                /** Create a new ContentHandler and apply it to the XML-Reader */
                xr.setContentHandler(parser);
                /** Parse the xml-data from our URL. */
                InputSource inputSource = new InputSource(is);
                inputSource.setEncoding("UTF-8");
                xr.parse(inputSource);
                // result becomes 0 only for a non-null parse result, so an empty list still counts
                // as success; null leaves result as it was, yet the hook is still called with it.
                if (useList) {
                    itemList = parser.getMessages();
                    if (itemList != null)
                        this.result = 0;

                    makeAddition(itemList);
                } else {
                    item = parser.getMessage();
                    if (item != null)
                        this.result = 0;

                    makeAddition(item);
                }

            } finally {
                if (is != null) {
                    is.close();
                }
                // Closing the stream and consuming the entity release the connection even when
                // parsing throws.
                ent.consumeContent();
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, e.toString());
        } catch (SAXException e) {
            Log.e(TAG, e.toString());
        } catch (SSLException e) {
            Log.e(TAG, "I/O error while retrieving data from " + urlString, e);
            result = -1;
        } catch (IOException e) {
            // For these failures the request is aborted to drop its connection, and the task
            // reports -1.
            get.abort();
            Log.e(TAG, "I/O error while retrieving data from " + urlString, e);
            result = -1;
        } catch (IllegalStateException e) {
            get.abort();
            Log.e(TAG, "Incorrect URL: " + urlString, e);
            result = -1;
        } catch (Exception e) {
            get.abort();
            Log.e(TAG, "Error while retrieving data from " + urlString, e);
            result = -1;
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Hooks for subclasses, called on the background thread right after parsing with the stored
     * list or object, which may be null.
     */
    protected void makeAddition(List<Receiver> list) {
        /* override */
    }

    protected void makeAddition(Receiver receivedObj) {
        /* override */
    }
}
