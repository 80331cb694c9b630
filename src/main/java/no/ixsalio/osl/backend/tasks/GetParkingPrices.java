/*
 * Fetches the parking price list from a SOAP service, making one POST per qualification, and hands
 * the merged list to a TaskUpdateInterface listener. The qualifications array holds a single
 * entry. doInBackground calls getPrices for each qualification, and getPrices replaces the prices
 * field with the parser's list. That list is then appended to listOfLists and flattened into
 * outputs. onPreExecute and onPostExecute switch the listener's progress on and off, and
 * onPostExecute delivers outputs on result 0 or otherwise passes -1 or VALUE_DOESNT_EXIST to
 * errorHandle.
 */
package no.ixsalio.osl.backend.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.AndroidHttpClient;
import no.ixsalio.osl.backend.entity.ParkingPrice;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.parsers.ParkingPriceParser;
import no.ixsalio.osl.backend.soap.ParkingPricesSoapRequest;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.utilities.AndroidSupportHelper;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

public class GetParkingPrices extends AsyncTask<String, Void, Integer> {
    private final static String TAG = "GetParkingPrices";

	private TaskUpdateInterface<ParkingPrice> listener;
	private String[] qualifications;
	private List<List<ParkingPrice>> listOfLists;

    private List<ParkingPrice> prices = new ArrayList<ParkingPrice>();
    private List<ParkingPrice> outputs = new ArrayList<ParkingPrice>();

	public GetParkingPrices(TaskUpdateInterface<ParkingPrice> listener){
		this.listener = listener;

		qualifications = new String[] { AppConstants.P_S_Q_FOR_P2_P6 };
		listOfLists = new ArrayList<List<ParkingPrice>>();
	}

	@Override
	protected void onPreExecute() {
		listener.showProgress(true);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... urls) {
		// Unlike the calculator task, the loop does not stop on failure, and the returned value
		// reflects only the last qualification.
		int retValue = -1;

		for(String qualification : qualifications) {
			// Only urls[0] is read, so at least one argument is required.
			retValue = getPrices(urls[0], qualification);
            // prices is replaced rather than appended to inside getPrices. With the single
            // qualification, a call that fails before parsing leaves the initial empty list here.
            listOfLists.add(prices);
		}

		// For example, a 200 reply whose parser yields an empty list gives retValue 0, then
		// outputs stays empty, so the result becomes VALUE_DOESNT_EXIST.
		if(retValue == 0){
			retValue = StaticData.VALUE_DOESNT_EXIST;
			for(List<ParkingPrice> list : listOfLists){
				outputs.addAll(list);
			}

			if(outputs.size() > 0)
				retValue = 0;
		}

		return retValue;
	}

	private Integer getPrices(String url, String qualification) {
		int retValue = -1;

		// A new client is built on every call and is closed in the finally block through the
		// AndroidHttpClient cast.
		HttpClient client = AndroidHttpClient.newInstance("Jakarta Commons-HttpClient/3.1");
		HttpPost httppost = new HttpPost(ServerSetting.url(url));
		ParkingPricesSoapRequest soapCreator = new ParkingPricesSoapRequest();
		StringWriter output = soapCreator.createSOAPRequest(qualification);

		try {
			StringEntity se = new StringEntity(output.toString(), "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setHeader("User-Agent","Jakarta Commons-HttpClient/3.1");
			httppost.setHeader("SOAPAction","urn:OB:PL:PriceList/GetList");
			httppost.setEntity(se);

			BasicHttpResponse httpResponse = (BasicHttpResponse) client.execute(httppost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 reply returns -1 before the traffic is counted, and the finally block
            // still closes the client.
            if(statusCode != 200) {
                Log.e(TAG, "Error " + statusCode + " while retrieving dat from " + url);
                return -1;
            }

            TrafficCounter.add("GetParkingPrice", httpResponse);

			HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream instream = null;
                try {
                    instream = entity.getContent();

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // External entities in the response are never loaded
                    xr.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });

                    ParkingPriceParser pPricesSOAPHandler = new ParkingPriceParser();
                    xr.setContentHandler(pPricesSOAPHandler);
                    xr.parse(new InputSource(instream));
                    // The parser's list becomes prices; this is the only place the field changes.
                    prices = pPricesSOAPHandler.getMessages();
                } finally {
                    if (instream != null)
                        instream.close();
                    // The stream is closed and the entity consumed even when parsing throws, so
                    // the connection is freed before the outer catch runs.
                    entity.consumeContent();
                }
            }

			// Also reached when the body is missing; in that case prices keeps its earlier value.
			retValue = 0;
		} catch (IOException ex) {
			// Every failure aborts the request and leaves retValue at -1.
			httppost.abort();
			Log.e(TAG, "I/O error while retrieving data from " + url, ex);
		} catch (IllegalStateException ex) {
			httppost.abort();
			Log.e(TAG, "Incorrect URL: " + url, ex);
		} catch (Exception ex) {
			httppost.abort();
			Log.e(TAG, "Error while retrieving data from " + url, ex);
		} finally {
			if (client instanceof AndroidHttpClient) {
				try {
					((AndroidHttpClient) client).close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retValue;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.showProgress(false);

		if(result == 0) {
			listener.updateListData(outputs);
		}
		else {
			listener.errorHandle(result);
		}

	}

	/**
	 * Starts the task through AndroidSupportHelper.executeInParallel, passing the input, whose
	 * first element is the service URL.
	 */
	public AsyncTask<String, Void, Integer> executeTask(String... input) {
		return AndroidSupportHelper.executeInParallel(this, input);
	}
	
}
