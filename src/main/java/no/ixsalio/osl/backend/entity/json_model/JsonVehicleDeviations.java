package no.ixsalio.osl.backend.entity.json_model;

/**
 * Gson model of a vehicle deviation: the deviation id and its lead text.
 */
public class JsonVehicleDeviations {
    /**
     * Gson fills fields by name, so these must match the JSON keys.
     */
    private String id;
    private String lead;

    public String getMessage() {
        return lead;
    }

    public String getDeviationId() {
        return id;
    }
}
