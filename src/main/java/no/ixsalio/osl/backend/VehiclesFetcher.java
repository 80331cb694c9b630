/*
 * Queries a public-transport travel API for stop searches and for trips between two stops, then
 * narrows trips to airport or regional services and attaches disruption messages. Every request
 * goes through get(String), which rewrites the URL with ServerSetting.url, fails on any non-200
 * status, records the traffic and returns the UTF-8 body. A trip lookup parses the reply with Gson
 * and filters it by vehicle type. It then sends one batched request for the deviation ids found in
 * the kept trips' stages and sets each trip's message. It also builds transfer-info links from
 * string resources.
 */
package no.ixsalio.osl.backend;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleItem.TransportationType;
import no.ixsalio.osl.backend.entity.VehicleItem.VehicleType;
import no.ixsalio.osl.backend.entity.VehicleStage;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.backend.entity.json_model.JsonGetTravelsAdvancedResult;
import no.ixsalio.osl.backend.entity.json_model.JsonVehicleDeviations;
import no.ixsalio.osl.backend.entity.json_model.JsonVehicleItem;
import no.ixsalio.osl.backend.entity.json_model.JsonVehicleStop;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import no.ixsalio.osl.ws.ServerSetting;

public class VehiclesFetcher {

    /**
     * Sent as the proposals count, so one trip request asks for up to 20 trips before filtering.
     */
    public static final int MAX_VEHICLE_ITEMS = 20;

    private static final String TAG = "VehiclesFetcher";
    /**
     * Formats a time as day, month, four-digit year, hour and minute with no separators (twelve
     * digits) in the Oslo time zone. It is used both for the trip query and for transfer links.
     */
    private static final SimpleDateFormat TIME_PATTERN = new SimpleDateFormatSynced(
            "ddMMyyyyHHmm", DatesHelper.OSLO_TZ);

    /**
     * Opens a new client for each call and closes it in finally, even when the status check
     * throws. Any status other than 200 becomes an IOException that carries the code and the URL.
     */
    private static String get(String url) throws IOException {
        Log.d(TAG, "URL: " + url);

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        try {
            HttpGet getRequest = new HttpGet(ServerSetting.url(url));
            HttpResponse response = httpClient.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.e(TAG, "Error " + statusCode + " while retrieving data from " + url);
                throw new IOException(
                        "Error " + statusCode + " while retrieving data from " + url);
            }

            // Recorded only for successful replies, before the body is read.
            TrafficCounter.add("VehiclesFetch", response);

            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            httpClient.close();
        }
    }

    /**
     * Returns the matching places in reply order, each converted by JsonVehicleStop.convert.
     */
    public static List<VehicleStation> searchStations(String vehicleStationSearchText)
            throws IOException {
        // URLEncoder turns a space into '+', which is replaced with %20 because the text is a path
        // segment. A search for two words separated by a space therefore sends them joined by %20.
        String url =
                "http://reisapi.ruter.no/place/getplaces/" + URLEncoder
                        .encode(vehicleStationSearchText, "UTF-8")
                        .replace("+", "%20");

        String json = get(url);

        // create Gson instance
        Gson gson = new Gson();
        JsonVehicleStop[] jsonStops = gson.fromJson(json, JsonVehicleStop[].class);

        List<VehicleStation> stops = new ArrayList<>();
        for (JsonVehicleStop jsonItem : jsonStops) {
            stops.add(jsonItem.convert());
        }

        return stops;
    }

    /**
     * Asks for trips from fromStop to toStop that depart after afterTime, with change margin 2,
     * change penalty 20 and walking factor 100 fixed in the query. Only BUS and TRAIN are
     * accepted; any other type throws RuntimeException before a request is made.
     */
    public static TravelItemsBunch get(
            int fromStop, int toStop, long afterTime,
            VehicleItem.VehicleType vehicleType, boolean onlyAirportExpress)
            throws IOException {

        StringBuilder sb = new StringBuilder();
        sb.append("http://reisapi.ruter.no/travel/gettravels/?time=");
        sb.append(TIME_PATTERN.format(new Date(afterTime)));
        sb.append("&fromplace=");
        sb.append(fromStop);
        sb.append("&toplace=");
        sb.append(toStop);
        sb.append("&changemargin=2&changepunish=20&walkingfactor=100&isafter=true");
        sb.append("&proposals=");
        sb.append(MAX_VEHICLE_ITEMS);
        sb.append("&transporttypes=");

        // Requests both the airport and the ordinary variant of the chosen mode; filter() narrows
        // this afterwards.
        switch (vehicleType) {
            case BUS:
                sb.append("airportbus,bus");
                break;
            case TRAIN:
                sb.append("airporttrain,train");
                break;
            default:
                throw new RuntimeException("Unknown vehicle type");
        }

        String json = get(sb.toString());

        JsonGetTravelsAdvancedResult jsonTravels =
                new Gson().fromJson(json, JsonGetTravelsAdvancedResult.class);

        List<VehicleItem> travels = new ArrayList<>();
        // A null reply, or a reply without trips, gives an empty list instead of failing.
        if (jsonTravels != null && jsonTravels.getJsonVehicleItems() != null) {
            for (JsonVehicleItem jsonItem : jsonTravels.getJsonVehicleItems()) {
                travels.add(jsonItem.convert());
            }
        }

        TravelItemsBunch bunch = new TravelItemsBunch();
        bunch.countAll = travels.size(); // Before filter
        bunch.items = filter(travels, vehicleType, onlyAirportExpress);
        // Taken from the last unfiltered trip, so it shows how far the reply reached even when
        // filtering drops trips. With no trips at all it falls back to the current time.
        bunch.lastItemTime = travels.isEmpty() ? System.currentTimeMillis()
                : travels.get(travels.size() - 1).getDepartureTime().getTime();

        // Changes only the filtered items; when they carry no deviation ids, no second request is
        // made.
        loadDeviations(bunch.items);

        return bunch;
    }

    /**
     * Returns null for a null or empty set, and no request is made in that case. Otherwise the ids
     * are joined with commas, so {"12","40"} ends the URL with "12,40". Each reply entry's
     * getDeviationId() maps to its message, and a later entry with the same key overwrites an
     * earlier one.
     */
    private static Map<String, String> getDeviationMessages(Set<String> ids)
            throws IOException {
        if (ids == null || ids.isEmpty()) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("http://devi.ruter.no/devirest.svc/json/deviationids/");
            for (String id : ids) {
                sb.append(id).append(',');
            }

            // Drops the trailing comma left by the loop; the set is non-empty here, so there is
            // always one to drop.
            String url = sb.substring(0, sb.length() - 1);
            String json = get(url);

            JsonVehicleDeviations[] deviations = new Gson().fromJson(json, JsonVehicleDeviations[].class);
            Map<String, String> result = new HashMap<>();

            for (JsonVehicleDeviations deviation : deviations) {
                result.put(deviation.getDeviationId(), deviation.getMessage());
            }

            return result;
        }
    }

    /**
     * Keeps the items whose type is in the allowed set, in input order. For BUS without
     * onlyAirportExpress, BUS_AIRPORT and BUS_REGIONAL pass and every other type, train types
     * included, is dropped. With onlyAirportExpress only BUS_AIRPORT passes.
     */
    private static List<VehicleItem> filter(List<VehicleItem> items, VehicleItem.VehicleType vehicleType, boolean onlyAirportExpress) {
        List<VehicleItem> filtered = new ArrayList<>();

        TransportationType types[];
        switch (vehicleType) {
            case BUS:
                if (onlyAirportExpress) {
                    types = new TransportationType[]{TransportationType.BUS_AIRPORT};
                } else {
                    types = new TransportationType[]{TransportationType.BUS_AIRPORT, TransportationType.BUS_REGIONAL};
                }
                break;

            case TRAIN:
                if (onlyAirportExpress) {
                    types = new TransportationType[]{TransportationType.TRAIN_AIRPORT};
                } else {
                    types = new TransportationType[]{TransportationType.TRAIN_AIRPORT, TransportationType.TRAIN_REGIONAL};
                }
                break;

            default:
                throw new RuntimeException("Unknown vehicle type");
        }

        for (VehicleItem vehicleItem : items) {
            for (TransportationType type : types) {
                if (vehicleItem.getType() == type) {
                    filtered.add(vehicleItem);
                    // Stops at the first match, so each item is added at most once.
                    break;
                }
            }
        }

        return filtered;
    }


    /**
     * Collects the non-empty deviation ids of every stage of every item into a set, so a repeated
     * id is fetched once. Each item then gets the message of the first of its stages whose id maps
     * to a non-empty message. Items with no such stage keep their message unchanged.
     */
    private static void loadDeviations(List<VehicleItem> items) throws IOException {
        HashSet<String> deviationIds = new HashSet<>();
        for (VehicleItem vehicleItem : items) {
            for (VehicleStage stage : vehicleItem.getStages()) {
                String id = stage.getDeviationId();
                if (id != null && id.length() > 0) {
                    deviationIds.add(id);
                }
            }
        }

        Map<String, String> deviations = getDeviationMessages(deviationIds);
        if (deviations != null) { // Apply deviations for items
            for (VehicleItem vehicleItem : items) {
                for (VehicleStage stage : vehicleItem.getStages()) {
                    String deviationMessage = deviations.get(stage.getDeviationId());
                    if (deviationMessage != null && deviationMessage.length() > 0) {
                        vehicleItem.setDeviationMessage(deviationMessage);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Fills the chosen string resource with the destination id, the URL-encoded name and district,
     * and the item's departure time in TIME_PATTERN. The bus resource is picked when the item's
     * vehicle type is BUS.
     */
    public static String formatTransferInfoUrl(
            Context context, boolean toOslo, VehicleItem item, VehicleStation destination) {
        return context.getString(
                item.getVehicleType() == VehicleType.BUS ? R.string.ruter_bus_transfer_to_url
                        : toOslo ? R.string.ruter_train_transfer_to_url
                        : R.string.ruter_train_transfer_to_url,
                destination.getId(), encode(destination.getName()), encode(destination.getDistrict()),
                TIME_PATTERN.format(item.getDepartureTime()));
    }

    /**
     * Uses the same space handling as searchStations. The catch returns null, although UTF-8 is a
     * charset that every Java platform must support.
     */
    private static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            return null;
        }
    }


    /**
     * Result of one trip lookup: items after filtering, countAll counted before filtering, and
     * lastItemTime in epoch milliseconds.
     */
    public static class TravelItemsBunch {
        public List<VehicleItem> items;
        public long lastItemTime;
        public int countAll;
    }

}
