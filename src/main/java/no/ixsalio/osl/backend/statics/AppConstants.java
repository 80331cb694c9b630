/*
 * Holds the app-wide constant values: task codes, screen and tab indices, string keys for shop
 * details, filter words for transport lists, web service endpoints and parking codes, date
 * patterns, timing values and saved search keys. The class is final and serves only as a holder of
 * static fields.
 */
package no.ixsalio.osl.backend.statics;

public final class AppConstants {


    public static final String XML_PARSE_FINISHED = "xml_parse_finished";

    /**
     * Task selectors numbered 0 to 2, running from the full load to the unique load.
     */
    public static final int TSK_LOAD_FULL_DATA = 0;
    public static final int TSK_LOAD_FEW_DATA = 1;
    public static final int TSK_LOAD_UNIQUE_DATA = 2;


    public static final String S_S_NEED_TO_UPDATE = "need_to_updatescreen";

    public static final String S_S_SHOPS_L = "osl";
    public static final String S_S_SHOPS_P = "YOUR_SHOPS_PASSWORD";

    /**
     * Screen indices: shopping is 0 and restaurants is 1.
     */
    public static final int S_S_RESTAURANTS_SCREEN = 1;
    public static final int S_S_SHOPPING_SCREEN = 0;

    public static final int S_S_TAB_DOMESTIC = 0;
    public static final int S_S_TAB_INTER = 1;
    public static final int S_S_TAB_ARRIVALS = 2;


    public static final String S_S_LOCATION_INNLAND = "Innland";
    public static final String S_S_LOCATION_UTLAND = "Utland";
    public static final String S_S_LOCATION_ANKOMST = "Ankomst";

    /**
     * Keys for shop detail fields; the code that stores a value and the code that reads it back
     * must use the same constant.
     */
    public static final String S_DS_TITLE = "title";
    public static final String S_DS_DESC = "description";
    public static final String S_DS_PHONENUMBER = "phoneNumber";
    public static final String S_DS_AVINOR_URL = "http://www.avinor.no";
    public static final String S_DS_MAP = "map";
    public static final String S_DS_LOGO = "logo";
    public static final String S_DS_IMAGE2 = "image2";
    public static final String S_DS_IMAGE1 = "image1";
    public static final String S_DS_WORKTIME = "workTime";
    public static final String S_DS_WORKDAYS = "workDays";


    public static final String T_S_W_URL = "url_string";

    public static final String V_S_TOG_WORD = "tog";
    public static final String T_S_TRAINS_TRAIN_FILTER_WORD = "[buss]";
    public static final String T_S_TRAINS_BUS_FILTER_WORD = "[tog]";
    public static final String T_S_TRAINS_TRAIN_FILTER_WORD2 = "Bussterminal";
    public static final String T_S_TRAINS_TRAIN_FILTER_WORD3 = "bussterminal";

    public static final String T_S_VEHICLES_DIES_FILTER_WORD = "#";
    public static final String T_S_VEHICLES_FERGE_FILTER_WORD = "ferge";

    public static final String P_S_SOAP_URL = "https://kundeservice.europark.no/arsys/services/ARService?server=epn17&webService=OB:PL:PriceList";
    public static final String P_S_SOAP_CALC_URL = "https://kundeservice.europark.no/arsys/services/ARService?server=epn17&webService=OB:KA:Kalkulator";
    public static final String AIRPORT_CODE = "OSL";
    /**
     * Codes take the form 11 plus a two-digit index, so P_S_P7 is 1107 and P_S_P10 is 1110.
     */
    public static final String P_S_P0 = "1100";
    public static final String P_S_P1 = "1101";
	public static final String P_S_P2 = "1102";
	public static final String P_S_P3 = "1103";
	public static final String P_S_P4 = "1104";
	public static final String P_S_P5 = "1105";
	public static final String P_S_P6 = "1106";
	public static final String P_S_P7 = "1107";

    public static final String P_S_P10 = "1110";

    /**
     * A quoted qualification that selects records whose Facility No equals 0007001, the same
     * facility value the calculator request sends; the inner double quotes are escaped for Java.
     */
    public static final String P_S_Q_FOR_P2_P6 = "'Facility No' = \"0007001\"";
    /**
     * Price suffix; appending it to 250 gives 250,-.
     */
    public static final String P_S_PRICE_MARK = ",-";
    /**
     * The parking input pattern carries three-digit milliseconds after the seconds, while the
     * schedule input pattern stops at the seconds.
     */
    public static final String P_S_DATE_TIME_PATTERN_IN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static final String SCHEDULE_DATE_TIME_PATTERN_IN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String NEW_STR_SYMBOL = "\n";
    public static final String B_P_SYMBOL = "\u2022";
    public static final String SPACE_SYMBOL = " ";

    public static final String FULL_DATE_TIME_FORMAT = "dd.MM.yyyy, HH:mm";

    public static final String MSG_S_DATE_PATTERN_OUT = "dd.MM.yyyy";
    public static final String H_S_ASTATUS_STARDATE_PATTERN = "dd.MM.yyyy HH:mm:ss";

    public static final String I_S_APPHUSET_EMAIL = "support@vendor.example";

    public static final String H_S_WEBCAM_UPDATE_URL = "https://tjenester.avinor.no/internalservice-1.0/webcams/OSL/0";
    public static final int H_S_WEBCAM_UPDATE_TIME = 15000;

    /**
     * The H_S fade pair uses 100 and the P_S pair uses 300, with the forward and back values equal
     * within each pair.
     */
    public static final int H_S_FADE_ANIM_TIME = 100;

    public static final int H_S_BACK_FADE_ANIM_TIME = 100;

    public static final int P_S_FADE_ANIM_TIME = 300;

    public static final int P_S_BACK_FADE_ANIM_TIME = 300;



    /**
     * The base ends with an open flightID parameter, so the flight id is appended straight after
     * it. The direction part follows with its value, then the schedule date part with its value.
     */
    public static final String MF_S_BASE_UPDATE_URL = "http://203.0.113.10:8060/XmlFeedAtTheAirport.asp?airport=OSL&flightID=";
    public static final String MF_S_DIRECTION_UPDATE_URL_PART = "&direction=";
    public static final String MF_S_SCHEDULE_UPDATE_URL_PART = "&ScheduleDate=";
    public static final String F_S_NEED_TO_UPDATE = "from_future";

    public static final long TIME_DEPARTURE_WAIT_TIME = 600000;  //millisec        10min
    public static final long TIME_ARRIVAL_WAIT_TIME = 7200000;    //millisec        2h


    public static final int T_S_TRAINS_OSLO_STATION_ID = 2350350;
	public static final int T_S_BUS_OSLO_STATION_ID = 2350301;


	public static final String W_S_AIRPORT_NAMES_URL = "http://flydata.avinor.no/airportNames.asp";
	
	public static final String W_S_AIRLINES_NAMES_URL = "http://flydata.avinor.no/airlineNames.asp";
	
	public static final String W_S_BELT_STATUSES_URL = "http://flydata.avinor.no/beltStatuses.asp";

	public static final String W_S_GATE_STATUSES_URL = "http://flydata.avinor.no/gateStatuses.asp";
	
	public static final String W_S_FLIGHTS_STATUSES_URL = "http://flydata.avinor.no/flightStatuses.asp";


    public static final String W_S_DUTY_ADD_NOTE_BC_ACTION=	"no.ixsalio.osl.ui.DutyFreeNoteNotification";



    public static final int DEFAULT_HTTP_TIMEOUT = 5000;


    /**
     * Saved search keys come in a train set and a bus set of four keys each, parallel in name and
     * order.
     */
    public static final String SHP_T_S_SEARCH_ID = "train_screen_search_station_id";
    public static final String SHP_T_S_SEARCH_DISTRICT_SAVED = "train_screen_search_district_saved";
    public static final String SHP_T_S_SEARCHED_NAME =  "train_screen_searched_last_name";
    public static final String SHP_T_S_SEARCH_NAME_SAVED =  "train_screen_search_named_saved";

    public static final String SHP_B_S_SEARCH_ID = "bus_screen_search_station_id";
    public static final String SHP_B_S_SEARCH_DISTRICT_SAVED = "bus_screen_search_district_saved";
    public static final String SHP_B_S_SEARCHED_NAME =  "bus_screen_searched_last_name";
    public static final String SHP_B_S_SEARCH_NAME_SAVED =  "bus_screen_search_named_saved";

    /**
     * Private so that no instance can be created.
     */
    private AppConstants()
	{
		
	}
}
