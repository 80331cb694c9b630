package no.ixsalio.osl.map.domain;

/**
 * An area of the map's POI layer, from the OMRADE field's coded values.
 */
public class MapPoiArea {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
