/*
 * Keeps one shared, eagerly built set of lookup tables that turn airport, airline, belt, gate and
 * flight status codes into display text. Airport and airline names are each read from the database
 * once through the ensure methods. The three status tables are read from the database when
 * preferences say they were saved, and fetched from the web when that flag is off or any table is
 * still empty. Callers run the ensure methods before the getters; until then, lookups give an
 * empty string for names and null for statuses.
 */
package no.ixsalio.osl.backend.statics;

import android.content.ContentResolver;
import android.content.Context;

import java.util.HashMap;
import java.util.List;

import no.ixsalio.osl.backend.StatusesFetcher;
import no.ixsalio.osl.backend.entity.CodeNameItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;

public class DataHolder {

    /**
     * These maps are final and only ever changed in place.
     */
    private final HashMap<String, String> airportsNamesItems;
    private final HashMap<String, String> airlinesNamesItems;
    private final HashMap<String, String> beltStatusesItems;
    private final HashMap<String, String> gatesStatusesItems;
    private final HashMap<String, String> flightsStatusesItems;

    /**
     * Once-only flags: a name flag is set after the first database read, and a status flag is set
     * by the matching setter, even when the loaded map was empty.
     */
    private boolean airportsNamesLoaded;
    private boolean airlineNamesLoaded;
    private boolean beltStatusesItemsLoaded;
    private boolean gatesStatusesItemsLoaded;
    private boolean flightsStatusesItemsLoaded;

	private static DataHolder ourInstance = new DataHolder();

	public static DataHolder getInstance() {
		return ourInstance;
	}

	private DataHolder() {
        airportsNamesItems = new HashMap<String, String>();
        airlinesNamesItems = new HashMap<String, String>();
        beltStatusesItems = new HashMap<String, String>();
        gatesStatusesItems = new HashMap<String, String>();
        flightsStatusesItems = new HashMap<String, String>();
    }

    public void ensureAirportNamesItemsFromDB(ContentResolver contentResolver) {
        if(!airportsNamesLoaded){
            List<CodeNameItem> codeNameItems = DBDataManager.loadAirportNames(contentResolver);
            HashMap<String, String> loadedAirportNamesItems = new HashMap<String, String>();
            // A code that appears twice keeps the name from its last row.
            for (CodeNameItem item : codeNameItems) {
                loadedAirportNamesItems.put(item.code, item.name);
            }
            DataHolder.getInstance().addAirportNamesItems(loadedAirportNamesItems);
            airportsNamesLoaded = true;
        }

    }

    public void ensureAirlineNamesItemsFromDB(ContentResolver contentResolver) {
        if(!airlineNamesLoaded){
            List<CodeNameItem> codeNameItems = DBDataManager.loadAirlineNames(contentResolver);
            HashMap<String, String> loadedAirlineNamesItems = new HashMap<String, String>();
            for (CodeNameItem item : codeNameItems) {
                loadedAirlineNamesItems.put(item.code, item.name);
            }
            DataHolder.getInstance().addAirlineNamesItems(loadedAirlineNamesItems);
            airlineNamesLoaded = true;
        }
    }

    public void ensureStatusesFromDbOrWs(Context context) {
        if(AppPreferences.isStatusesSaved()){
            loadStatusesFromDb(context);
            // For example, if belts and gates load rows but flights load none, the flight flag is
            // still set, yet the empty flight map triggers a web fetch.
            if(hasEmptyStatuses()){
                //load statuses from the web
                StatusesFetcher.loadStatuses(context);
            }
        }else {
            //load statuses from the web
            StatusesFetcher.loadStatuses(context);
        }
    }

    public boolean hasEmptyStatuses() {
        return (beltStatusesItems.isEmpty() || gatesStatusesItems.isEmpty() || flightsStatusesItems.isEmpty());
    }

    /**
     * A table already filled by a setter, whether from the web or an earlier call, is not read
     * from the database again.
     */
    private void loadStatusesFromDb(Context context) {

        if(!flightsStatusesItemsLoaded){
            setFlightsStatusesItems(DBDataManager.loadFlightsStatuses(context));
        }
        if(!gatesStatusesItemsLoaded){
            setGatesStatusesItems(DBDataManager.loadGatesStatuses(context));
        }
        if(!beltStatusesItemsLoaded){
            setBeltStatusesItems(DBDataManager.loadBeltStatuses(context));
        }
    }

    /**
     * Merges rather than replaces: existing codes missing from the new map stay, and codes present
     * in both take the new name.
     */
    public void addAirportNamesItems(HashMap<String, String> loadedAirportNamesItems){
        airportsNamesItems.putAll(loadedAirportNamesItems);
    }

    public void addAirlineNamesItems(HashMap<String, String> loadedAirlinesNameItems){
        airlinesNamesItems.putAll(loadedAirlinesNameItems);
    }

    /**
     * Unlike the name adders, the status setters clear first, so the table holds exactly the
     * entries passed in.
     */
    public void setBeltStatusesItems(HashMap<String, String> loadedBeltStatusesItems){
        beltStatusesItems.clear();
        beltStatusesItems.putAll(loadedBeltStatusesItems);
        beltStatusesItemsLoaded = true;
    }

    public void setGatesStatusesItems(HashMap<String, String> loadedGatesStatusesItems){
        gatesStatusesItems.clear();
        gatesStatusesItems.putAll(loadedGatesStatusesItems);
        gatesStatusesItemsLoaded = true;
    }

    public void setFlightsStatusesItems(HashMap<String, String> loadedFlightsStatusesItems){
        flightsStatusesItems.clear();;
        flightsStatusesItems.putAll(loadedFlightsStatusesItems);
        flightsStatusesItemsLoaded = true;
    }

    /**
     * An unknown code yields an empty string, so callers can display the result without a null
     * check.
     */
    public String getAirportsName(String airportCode){
        if(airportsNamesItems.containsKey(airportCode)){
            return airportsNamesItems.get(airportCode);
        }else{
            return "";
        }
    }

    public String getAirlineName(String airlineCode){
        if(airlinesNamesItems.containsKey(airlineCode)){
            return airlinesNamesItems.get(airlineCode);
        }else{
            return "";
        }
    }

    /**
     * The status getters have no fallback and return null for an unknown code.
     */
    public String getFlightsStatus(String flightStatusCode){
        return flightsStatusesItems.get(flightStatusCode);
    }


    public String getGateStatus(String gateStatusCode) {
        return gatesStatusesItems.get(gateStatusCode);
    }

    public String getBeltStatus(String beltStatusCode) {
        return beltStatusesItems.get(beltStatusCode);
    }
}
