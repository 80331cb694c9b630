package no.ixsalio.osl.backend.entity.json_model;

/**
 * Gson model of a travel search result, holding the travel proposals.
 */
public class JsonGetTravelsAdvancedResult {
    /**
     * Gson fills this by field name, so it must match the JSON key TravelProposals. It stays null
     * when the key is absent.
     */
    private JsonVehicleItem[] TravelProposals;

    public JsonVehicleItem[] getJsonVehicleItems() {
        return TravelProposals;
    }
}
