/*
 * Searches vehicle stations by the requested name and drops stops that belong to other kinds of
 * transport. doTheTask fills the inherited itemList from VehiclesFetcher.searchStations and then
 * calls filterSearchResponse, which picks its exclusion words by the request's vehicle type. The
 * task reports 0 on success and -1 when the search or the filtering throws.
 */
package no.ixsalio.osl.backend.tasks;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.backend.VehiclesFetcher;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleSearchByNameRequest;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;

public class GetVehiclesStationNames extends AbstractUpdateTask<VehicleStation, Void> {

    /**
     * Stops to drop are collected here first and removed after the loop, because removing from
     * itemList while iterating over it would throw ConcurrentModificationException.
     */
    private final List<VehicleStation> items2Remove = new ArrayList<>();

    private final VehicleSearchByNameRequest searchNameRequestItem;

    public GetVehiclesStationNames(TaskUpdateInterface<VehicleStation> taskFace, VehicleSearchByNameRequest searchNameRequestItem) {
        super(taskFace);
        this.searchNameRequestItem = searchNameRequestItem;
    }

    @Override
    protected Integer doTheTask(Void... params) {
        Integer status;
        try {
            itemList = VehiclesFetcher.searchStations(searchNameRequestItem.getStationName());

            filterSearchResponse();

            status = 0;
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
        return status;
    }

    /**
     * Because we do not have settings for search different stops(station name) to train bus we should
     * filter all stops with  additional names in names, like [Tog] or #14, etc
     */
    private void filterSearchResponse() {
        boolean detected = false;
        // Matching is a case-sensitive substring search, so only these exact spellings match; for
        // a bus request a stop named "Lysaker [tog]" is dropped, as is any stop with a null name,
        // "ferge" or "#".
        if (searchNameRequestItem.getVehicleType() == VehicleItem.VehicleType.BUS) {
            for (VehicleStation stop : itemList) {
                String name = stop.getName();
                if (name == null || name.contains("[tog]") || name.contains("ferge") || name.contains("#")) {
                    items2Remove.add(stop);
                    detected = true;
                }
            }
        } else {
            // Every vehicle type other than BUS takes this branch, which drops bus and terminal
            // names instead of train names.
            for (VehicleStation stop : itemList) {
                String name = stop.getName();
                if (name == null || name.contains("[buss]") || name.contains("Bussterminal") || name.contains("bussterminal")
                        || name.contains("ferge") || name.contains("#")) {
                    items2Remove.add(stop);
                    detected = true;
                }
            }
        }
        if (detected) {
            itemList.removeAll(items2Remove);
        }
    }
}
