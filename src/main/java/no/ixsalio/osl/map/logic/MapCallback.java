/*
 * Base callback for search results whose only hook does nothing until overridden.
 */
package no.ixsalio.osl.map.logic;

public abstract class MapCallback {
    public void onSearch(String search, boolean hasResults){}
}
