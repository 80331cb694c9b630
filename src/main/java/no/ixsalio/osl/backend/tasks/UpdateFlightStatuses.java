/*
 * Refreshes the user's saved flights from the airport XML feed, saves each updated flight back to
 * the database and deletes those that no longer apply. doTheTask reads the saved flights into
 * flightItems and calls parseMyFlightFromXml for each one, which collects refreshed flights in the
 * inherited itemList while stale ones go to removeList. It then sorts itemList and lets
 * removeEmptyMessages delete the stale rows and work out the final status. Subclasses reuse the
 * fetch through parseMyFlightFromXml and may replace doTheTask or removeEmptyMessages.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.AirlinesNamesFetcher;
import no.ixsalio.osl.backend.AirportNamesFetcher;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.FlightStatus;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.parsers.MyFlightParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.utilities.AppUtils;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

public abstract class UpdateFlightStatuses extends AbstractUpdateTask<FlightItem, Void> {

    protected final String TAG = UpdateFlightStatuses.class.getSimpleName();
    protected Context context;
    protected ContentResolver contentResolver;
    protected  List<FlightItem> flightItems;
    /**
     * A single parser is reused for every flight, so it has to be reset before each parse.
     */
    private MyFlightParser myFlightParser;
    protected SharedPreferences sharedPreferences;
    /**
     * Flight items that were ended and other not actual ones
     */
    protected List<FlightItem> removeList;

    public UpdateFlightStatuses(TaskUpdateInterface<FlightItem> taskFace) {
        super(taskFace);
        context = taskFace.getMeContext();
        contentResolver = context.getContentResolver();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        flightItems = new ArrayList<>();
        // itemList starts out empty here because parseMyFlightFromXml appends each refreshed
        // flight to it.
        itemList = new ArrayList<>();
        myFlightParser = new MyFlightParser();
        removeList = new ArrayList<>();
    }

    @Override
    protected Integer doTheTask(Void... params) {
        boolean emptyMsgDetected = false;
        // Mode 0 fills flightItems with the saved flights. Any non-zero result skips the network
        // and goes straight to removeEmptyMessages with nothing queued.
        result = DBDataManager.getSavedFlights(contentResolver, flightItems, 0);

        if (result == 0) {
            try {
                for (FlightItem flightItem : flightItems) {
                    // The feed is queried once per flight, by flight id, external schedule date
                    // and direction code.
                    String url = "http://203.0.113.137:8060/XmlFeedAtTheAirport.asp?airport=OSL&flightID=" +
                            flightItem.getFlightId() +
                            "&ScheduleDate=" + flightItem.getScheduleDateTimeExternal() +
                            "&direction=" + flightItem.getDirection().code;

                    result = parseMyFlightFromXml(url, flightItem);
                    // A -1 ends the whole run at once, so flights already processed stay saved,
                    // but nothing is sorted or deleted.
                    if (result == -1) {
                        return result;
                    }
                    if (result == StaticData.VALUE_DOESNT_EXIST) {
                        emptyMsgDetected = true;
                        removeList.add(flightItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sorting uses FlightItem's natural order.
            Collections.sort(itemList);
        }
        return removeEmptyMessages(emptyMsgDetected);
    }

    /**
     * Removes from Db not relevant flight data and create result
     * @param emptyMsgDetected if we found data we need remove
     * @return 3 if the saved flights check reports 3, otherwise 0
     */
    protected int removeEmptyMessages(boolean emptyMsgDetected) {
        if (emptyMsgDetected) {
            //remove any outdated or not existing flights
            for (FlightItem flightItem : removeList) {
                DBDataManager.removeFlight(contentResolver, flightItem);
            }
        }
        // Mode 2 is called with no list, only to check the saved flights after deletion. Only its
        // VALUE_DOESNT_EXIST result is passed on; every other value becomes 0.
        int checkResult = DBDataManager.getSavedFlights(contentResolver, null, 2);
        if (checkResult != StaticData.VALUE_DOESNT_EXIST) {
            checkResult = 0;
        }
        return checkResult;
    }

    public int parseMyFlightFromXml(String urlString, FlightItem currentFlightItem) throws Exception {
        try {
            // The airport, airline and status caches are filled first so that names and statuses
            // can be set on the parsed flight below.
            DataHolder.getInstance().ensureAirportNamesItemsFromDB(contentResolver);
            DataHolder.getInstance().ensureAirlineNamesItemsFromDB(contentResolver);
            DataHolder.getInstance().ensureStatusesFromDbOrWs(context);
            URL url = new URL(ServerSetting.url(urlString));
            Log.d(TAG, "requesting data for url = " + url);

            /** Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            /** Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded xml
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            /** Create a new ContentHandler and apply it to the XML-Reader */
            xr.setContentHandler(myFlightParser);
            // Clearing the reused parser's previous message stops an empty response from returning
            // the flight parsed in the last call.
            myFlightParser.dropItem();
            URLConnection xmlConn = url.openConnection();
            /** Parse the xml-data from our URL. */
            try (InputStream xmlStream = xmlConn.getInputStream()) {
                xr.parse(new InputSource(xmlStream));
            }
            /** Parsing has finished. */

            FlightItem receivedFlightItem = myFlightParser.getMessage();
            boolean isNoFlightFromServer = (receivedFlightItem == null);
            // When the feed returns nothing, the saved flight stands in for it. The id check below
            // then passes, and isNoFlightFromServer decides what happens to the flight.
            receivedFlightItem = receivedFlightItem != null ? receivedFlightItem : currentFlightItem;

            Log.d(TAG, receivedFlightItem.getScheduleDateTime() + " / " + receivedFlightItem.getInternalId());
            // A different internal id means the feed answered for another flight, and this is
            // reported as -1.
            if (!receivedFlightItem.getInternalId().equals(currentFlightItem.getInternalId())) {
                Log.e(TAG, "Fetched wrong flight (was " + currentFlightItem.getInternalId() + ", fetched " + receivedFlightItem.getInternalId() + ")");
                return -1;
            }

            long now = System.currentTimeMillis();
            // Only flights whose scheduled time has passed can be dropped; a future flight missing
            // from the feed is saved again as it was.
            if (receivedFlightItem.getScheduleDateTime() < now) {
                if (isNoFlightFromServer) {
                    Log.d(TAG,  "removing incorrect flight " + receivedFlightItem.getFlightId());
                    return StaticData.VALUE_DOESNT_EXIST;
                }

                FlightDirection direction = receivedFlightItem.getDirection();
                FlightStatus status = receivedFlightItem.getStatus();
                long statusDate = receivedFlightItem.getStatusDateTime();

                // For example, an arrival whose status became ARRIVED at time T is dropped once
                // now is later than T plus TIME_ARRIVAL_WAIT_TIME. The departure rule below works
                // the same way with DEPARTED and TIME_DEPARTURE_WAIT_TIME.
                if (direction == FlightDirection.ARRIVAL && status == FlightStatus.ARRIVED &&
                        (statusDate + AppConstants.TIME_ARRIVAL_WAIT_TIME) < now) {
                    Log.d(TAG, "Removing arrival flight " + statusDate);
                    //2 hours after its status changed to “Arrived” it should be deleted.
                    return StaticData.VALUE_DOESNT_EXIST;
                }

                if (direction == FlightDirection.DEPARTURE && status == FlightStatus.DEPARTED &&
                        (statusDate + AppConstants.TIME_DEPARTURE_WAIT_TIME) < now) {
                    //10 minutes after its status changed to “Departed” it should be deleted.
                    Log.d(TAG, "Removing departure flight" + status);
                    return StaticData.VALUE_DOESNT_EXIST;
                }

            }
            // Names and statuses are filled only for flights that came from the feed. An empty
            // cached name triggers a fetch for just this one flight.
            if (!isNoFlightFromServer) {
                AppUtils.fillStatusesForFlight(receivedFlightItem);
                String airportName = AppUtils.getAirportName(receivedFlightItem);
                if (airportName.length() > 0) {
                    receivedFlightItem.setAirportName(airportName);
                } else {
                    AirportNamesFetcher.fetch(Collections.singletonList(receivedFlightItem), contentResolver);
                }

                String airlineName = DataHolder.getInstance().getAirlineName(receivedFlightItem.getAirlineCode());
                if (airlineName.length() > 0) {
                    receivedFlightItem.setAirlineName(airlineName);
                } else {
                    AirlinesNamesFetcher.fetch(Collections.singletonList(receivedFlightItem), contentResolver);
                }
            }

            // Every flight that reaches this point, whether fresh or unchanged, is saved again and
            // added to the result list, and then 0 is returned.
            DBDataManager.saveAsMyFlight(contentResolver, receivedFlightItem);
            itemList.add(receivedFlightItem);
            return 0;

        } catch (Exception e) {
            // Every error inside, including network and parse failures, is logged and reported as
            // -1, so the declared Exception is not thrown from here.
            Log.e(TAG, e.toString());
        }
        return -1;
    }
}
