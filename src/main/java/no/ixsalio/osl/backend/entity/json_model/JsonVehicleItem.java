/*
 * Turns one deserialized travel proposal into a VehicleItem. The departure and arrival strings are
 * parsed as Oslo local time. Each stage goes through the nested stage model and becomes a
 * VehicleStage holding its two stops, the first deviation id and a transport type. Field names are
 * capitalized to mirror the keys of the incoming JSON, and convert() is the only entry point that
 * reads them.
 */
package no.ixsalio.osl.backend.entity.json_model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleStage;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;

public class JsonVehicleItem {

    private String ArrivalTime;
    private String DepartureTime;
    private List<JsonVehicleTravelStages> Stages;

    public VehicleItem convert() {
        VehicleItem item = new VehicleItem();
        item.setDepartureTime(parseDate(DepartureTime));
        item.setArrivalTime(parseDate(ArrivalTime));
        // A missing Stages list gives the item an empty stage list, not null, and the capacity
        // matches the stage count.
        final List<VehicleStage> stages = new ArrayList<>(Stages == null ? 0 : Stages.size());
        if (Stages != null) {
            for (JsonVehicleTravelStages jsonStage : Stages) {
                stages.add(jsonStage.convert());
            }
        }
        item.setStages(stages);
        return item;
    }

    /**
     * Returns null when the text does not match yyyy-MM-dd'T'HH:mm:ss. The ParseException is only
     * printed, so the caller still gets a VehicleItem, with a null time instead of a failure.
     */
    private Date parseDate(String date) {
        Date convertedDate = null;
        try {
            convertedDate = ISO8601_OSLO_FORMATTER.parse(date);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    private static final SimpleDateFormatSynced ISO8601_OSLO_FORMATTER = new SimpleDateFormatSynced("yyyy-MM-dd'T'HH:mm:ss", DatesHelper.OSLO_TZ);

    private static class JsonVehicleTravelStages {
        private JsonVehicleStop ArrivalStop;
        private JsonVehicleStop DepartureStop;
        private JsonVehicleDeviation[] Deviations;
        private int Transportation;

        private VehicleStage convert() {
            VehicleStage item = new VehicleStage();

            item.setDepartureStop(DepartureStop == null ? null : DepartureStop.convert());
            item.setArrivalStop(ArrivalStop == null ? null : ArrivalStop.convert());
            // Only the first deviation's ID is kept. A null or empty Deviations array leaves the
            // deviation id null.
            item.setDeviationId(Deviations == null || Deviations.length == 0 ? null : Deviations[0].ID);

            VehicleItem.TransportationType type;
            // Transport codes 1, 2, 4 and 6 map to airport bus, regional bus, airport train and
            // regional train. Any other value, for example 3 or 5, becomes UNKNOWN.
            switch (Transportation) {
                case 1:
                    type = VehicleItem.TransportationType.BUS_AIRPORT;
                    break;
                case 2:
                    type = VehicleItem.TransportationType.BUS_REGIONAL;
                    break;
                case 4:
                    type = VehicleItem.TransportationType.TRAIN_AIRPORT;
                    break;
                case 6:
                    type = VehicleItem.TransportationType.TRAIN_REGIONAL;
                    break;
                default:
                    type = VehicleItem.TransportationType.UNKNOWN;
                    break;
            }

            item.setType(type);

            return item;
        }
    }

    private static class JsonVehicleDeviation {
        private String ID;
    }
}
