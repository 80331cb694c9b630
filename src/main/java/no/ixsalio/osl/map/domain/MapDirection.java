/*
 * Pairs each map direction with three string resource ids, for its name, its find-in label and its
 * search results header, so UI code can pick text by direction without branching.
 */
package no.ixsalio.osl.map.domain;

import no.ixsalio.osl.map.R;

public enum MapDirection {

    ARRIVAL(R.string.map_arrival, R.string.map_in_arrivals, R.string.map_search_results_arrivals),
    DEPARTURE(R.string.map_departure, R.string.map_in_departures, R.string.map_search_results_departures);

    public final int nameId;
    public final int findInLabelId;
    public final int searchHeaderId;

    MapDirection(int nameId, int findInLabelId, int searchHeaderId) {
        this.nameId = nameId;
        this.findInLabelId = findInLabelId;
        this.searchHeaderId = searchHeaderId;
    }

}
