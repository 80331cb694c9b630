/*
 * Copies a deserialized stop's ID, Name and District one-to-one onto a new VehicleStation, with no
 * checks or defaults.
 */
package no.ixsalio.osl.backend.entity.json_model;

import no.ixsalio.osl.backend.entity.VehicleStation;

public class JsonVehicleStop {
    private String Name;
    private int ID;
    private String District;

    public VehicleStation convert() {
        VehicleStation stop = new VehicleStation();
        stop.setId(ID);
        stop.setName(Name);
        stop.setDistrict(District);
        return stop;
    }
}
