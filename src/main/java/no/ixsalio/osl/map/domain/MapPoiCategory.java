/*
 * Groups map points under one named category for one direction. hasPoi is true only when the list
 * is non-null and non-empty. Categories sort by name with the same null rule as MapPoi: null names
 * go last.
 */
package no.ixsalio.osl.map.domain;

import java.util.List;

public class MapPoiCategory implements Comparable<MapPoiCategory> {

    private MapDirection direction;
    private int id;
    private String name;
    private List<MapPoi> poiList;

    public MapDirection getDirection() {
        return direction;
    }

    public void setDirection(MapDirection direction) {
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MapPoi> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<MapPoi> poiList) {
        this.poiList = poiList;
    }

    public boolean hasPoi() {
        return poiList != null && poiList.size() > 0;
    }

    @Override
    public int compareTo(MapPoiCategory another) {
        String one = this.name;
        String two = another.name;

        // Reference equality also catches two null names before the null checks run.
        if (one == two) return 0;

        if (one == null) return 1;
        if (two == null) return -1;

        return one.compareTo(two);
    }
}
