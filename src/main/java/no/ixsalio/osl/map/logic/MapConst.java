/*
 * Shared constants for the map module: the map's initial center point, map service addresses built
 * from one base URL, POI layer indices, credentials, and numeric category identifiers. Each
 * service address is built by string concatenation when the class loads, so changing BASE_URL
 * changes every derived address.
 */
package no.ixsalio.osl.map.logic;

import com.esri.core.geometry.Point;

public class MapConst {
    //osl variables

    public static final Point MAP_CENTER = new Point(2108, 12930);
    public static final int POI_FIRST_GATE_ID = 500058;

    //map service variables
    public static final boolean USE_MAP_TOKEN = false;

    private static final String BASE_URL = "https://services.airport.example/oslgis";

    /**
     * Token endpoint address, built from the same base URL as the map services.
     */
    public static final String MAP_TOKEN = BASE_URL + "/tokens/";

    /**
     * Separate basemap and POI services exist for the arrival and departure levels, and each pair
     * is chosen by level.
     */
    public static final String BASE_ARRIVAL = BASE_URL + "/rest/services/Basemap/BaseMap_Cache_Arrival/MapServer/";
    public static final String BASE_DEPARTURE = BASE_URL + "/rest/services/Basemap/BaseMap_Cache_Departure/MapServer/";
    public static final String POI_ARRIVAL = BASE_URL + "/rest/services/Poi/POI_Arrival/MapServer/";
    public static final String POI_DEPARTURE = BASE_URL + "/rest/services/Poi/POI_Departure/MapServer/";

    /**
     * Concatenating the int 0 adds the path segment "0", so this points at layer 0 of the arrival
     * POI map service, following the MapServer/{layer} REST path form.
     */
    public static final String QUERY_ARRIVAL = POI_ARRIVAL + 0;
    public static final String QUERY_DEPARTURE = POI_DEPARTURE + 0;

    public static final int POI_NORWEGIAN_LAYER = 1;
    public static final int POI_ENGLISH_LAYER = 2;

    public static final String USERNAME = "<username>";
    public static final String PASSWORD = "<password>";

    public static final int CATEGORY_SERVICES_ID = 12;
    public static final int CATEGORY_GATE_ID = 22;
    public static final int CATEGORY_RESTAURANTS_ID = 32;
    public static final int CATEGORY_SHOPS_ID = 33;
    public static final int CATEGORY_GATES_ID = 34;
}
