/*
 * Integer event codes for loading and loaded states, sent over the events bus.
 */
package no.ixsalio.osl.map.logic;

public class MapModuleEvents {

    public static final int POI_LOADING = 10001;
    public static final int POI_LOADED = 10002;

    public static final int SHOPS_LOADING = 10003;
    public static final int SHOPS_LOADED = 10004;

}
