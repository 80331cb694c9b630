/*
 * Asks a SOAP calculator service for the parking price of one period at each of nine car parks,
 * making one POST per car park, and gives the results to a TaskUpdateInterface listener. The
 * constructor formats both ends of the period. doInBackground loops over parkingNumbers and calls
 * getPrices for each. getPrices parses at most one ParkingCalculator from the response, publishes
 * it at once through onProgressUpdate and appends it to the shared prices field. Each car park's
 * list is moved into listOfLists and later flattened into outputs. onPostExecute delivers outputs
 * on result 0 and otherwise passes -1 or StaticData.VALUE_DOESNT_EXIST to errorHandle.
 */
package no.ixsalio.osl.backend.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.AndroidHttpClient;
import no.ixsalio.osl.backend.entity.ParkingCalculator;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.parsers.ParkingCalculatorParser;
import no.ixsalio.osl.backend.soap.ParkingCalculatorSoapRequest;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.utilities.AndroidSupportHelper;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

public class GetParkingCalculations extends AsyncTask<String, ParkingCalculator, Integer> {
    private final static String TAG = GetParkingCalculations.class.getSimpleName();

	private TaskUpdateInterface<ParkingCalculator> listener;
    private String fromDate;
    private String toDate;
	private List<List<ParkingCalculator>> listOfLists;
	private String[] parkingNumbers;

    private List<ParkingCalculator> prices = new ArrayList<ParkingCalculator>();
    private List<ParkingCalculator> outputs = new ArrayList<ParkingCalculator>();

	public GetParkingCalculations(TaskUpdateInterface<ParkingCalculator> listener, Date start, Date end){
		this.listener = listener;

        // Both ends of the period are formatted as Oslo local time and sent with Oslo's offset
        // on that date ("+01:00", or "+02:00" in summer).
        SimpleDateFormatSynced dateTimeFormat = new SimpleDateFormatSynced("yyyy-MM-dd'T'HH:mm:ss.SSS", DatesHelper.OSLO_TZ);
        fromDate = dateTimeFormat.format(start)+osloOffset(start);
        toDate = dateTimeFormat.format(end)+osloOffset(end);


		listOfLists = new ArrayList<List<ParkingCalculator>>();
		// The order of this array sets the order of the entries in outputs.
		parkingNumbers = new String[] {AppConstants.P_S_P0, AppConstants.P_S_P1, AppConstants.P_S_P2,
				AppConstants.P_S_P3, AppConstants.P_S_P4, AppConstants.P_S_P5, AppConstants.P_S_P6,
				AppConstants.P_S_P7, AppConstants.P_S_P10};
	}

	/**
	 * Oslo's offset from UTC at that moment, e.g. "+02:00" in summer.
	 */
	private static String osloOffset(Date date) {
		// getOffset gives milliseconds, so dividing by 60000 gives minutes: 7200000 ms becomes 120
		// minutes, printed as 2 hours and 0 minutes, "+02:00". The sign is fixed to "+", which
		// fits Oslo's +1 and +2 hour offsets.
		int minutes = DatesHelper.OSLO_TZ.getOffset(date.getTime()) / 60000;
		return String.format(Locale.US, "+%02d:%02d", minutes / 60, minutes % 60);
	}

	@Override
	protected void onPreExecute() {
		listener.showProgress(true);
		super.onPreExecute();
	}

    @Override
    protected void onProgressUpdate(ParkingCalculator... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes one item, so only values[0] is used.
        listener.updateData(values[0]);
    }

    @Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Integer doInBackground(String... urls) {
		int retValue = -1;

		for(String pNumber : parkingNumbers) {
			// Only urls[0] is read, so the task must be started with at least one argument.
			retValue = getPrices(urls[0], pNumber, fromDate, toDate);
            // The first failing car park ends the whole task with -1, and outputs is never filled.
            // Items already sent through updateData stay delivered.
            if(retValue == -1)
                return retValue;

            // getPrices appends to the prices field, so each car park's list is stored here and
            // then replaced with a fresh one. Without this, one list would collect every car park.
            listOfLists.add(prices);
            prices = new ArrayList<ParkingCalculator>();
		}

		// Past the loop only 0 remains. The result becomes VALUE_DOESNT_EXIST unless at least one
		// car park gave a price that passed the filter.
		if(retValue == 0){
			retValue = StaticData.VALUE_DOESNT_EXIST;
			for(List<ParkingCalculator> list : listOfLists){
				outputs.addAll(list);
			}

			if(outputs.size() > 0)
				retValue = 0;
		}

		return retValue;
	}

	private Integer getPrices(String url, String pNumber, String fromDate, String toDate) {
		int retValue = -1;

		// A new client is built on every call and closed in the finally block, even on an early
		// return.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Jakarta Commons-HttpClient/3.1");
		HttpPost httppost = new HttpPost(ServerSetting.url(url));

		Log.e(TAG, "Retrieving dat from " + url);

        ParkingCalculatorSoapRequest soapCreator = new ParkingCalculatorSoapRequest();
		StringWriter output = soapCreator.createSOAPRequest(pNumber, fromDate, toDate);

		try {
			StringEntity se = new StringEntity(output.toString(), "UTF-8");
			se.setContentType("text/xml");
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setHeader("User-Agent","Jakarta Commons-HttpClient/3.1");
			httppost.setHeader("SOAPAction","urn:OB:KA:Kalkulator/Service");
			httppost.setEntity(se);

			BasicHttpResponse httpResponse = (BasicHttpResponse) client.execute(httppost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 reply returns -1 before the traffic is counted or the body is read.
            if(statusCode != 200) {
                Log.e(TAG, "Error " + statusCode + " while retrieving dat from " + url);
                return -1;
            }

            TrafficCounter.add("GetParkingCalcs", httpResponse);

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

                    ParkingCalculatorParser pPricesSOAPHandler = new ParkingCalculatorParser();
                    xr.setContentHandler(pPricesSOAPHandler);
                    xr.parse(new InputSource(instream));
                    ParkingCalculator parkingCalc = pPricesSOAPHandler.getMessage();

                    // Checked after parsing, so a cancelled task returns -1 and doInBackground
                    // stops at this car park.
                    if(isCancelled())
                        return -1;

                    // Results for pNum "11" or with a sum price of "0" are neither published nor
                    // kept. A null sum price throws here and is turned into -1 by the outer catch.
                    if(parkingCalc != null && !"11".equals(parkingCalc.getpNum()) && !parkingCalc.getSumPrice().equals("0")) {
                        publishProgress(parkingCalc);
                        prices.add(parkingCalc);
                    }
                } finally {
                    // The stream is closed and the entity consumed even when parsing throws, so
                    // the connection is released before the outer catch runs.
                    if (instream != null)
                        instream.close();
                    entity.consumeContent();
                }
            }	

			// Reached too when the body is missing or the result was filtered out, which counts as
			// success with no price.
			retValue = 0;		
		} catch (IOException ex) {
			// Each failure aborts the request and leaves retValue at -1.
			httppost.abort();
			Log.e(TAG, "I/O error while retrieving data from " + url, ex);
		} catch (IllegalStateException ex) {
			httppost.abort();
			Log.e(TAG, "Incorrect URL: " + url, ex);
		} catch (Exception ex) {
			httppost.abort();
			Log.e(TAG, "Error while retrieving data from " + url, ex);
		} finally {
			try {
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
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
	 * Starts the task through AndroidSupportHelper.executeInParallel. Of the arguments, only the
	 * first, the service URL, is read.
	 */
	public AsyncTask<String, ParkingCalculator, Integer> executeTask(String... input) {
		return AndroidSupportHelper.executeInParallel(this, input);
	}
	
}
